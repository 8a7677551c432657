/*
 * Applies, on the observer peer, one state change of an observed object to the shared graph model
 * reached through AbstractObserverPeerProcess's static methods. ObservablePeerProcess fills each
 * message with the sender's state and its DelegatedHackObservable, then sends it asynchronously.
 * processMessage first blocks until every AbstractObserverPeerProcess of the local peer is
 * initialized. It then picks a branch by the runtime type of the observable's delegater, and
 * within that branch by state. Vertices are added, typed, recoloured, resized or removed, and
 * edges link an object to its host peer, its mesh access agent or its parent node.
 */
package fr.inria.graal.sbam.core.observation;

import fr.inria.graal.sbam.core.api.IAgent;
import fr.inria.graal.sbam.core.api.IHackObservable;
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.api.IPeerProcess;
import fr.inria.graal.sbam.core.impl.AbstractLocalAgent;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.DelegatedHackObservable;
import fr.inria.graal.sbam.core.impl.DelegatedHackObservable.STATE;
import fr.inria.graal.sbam.core.impl.FactoryAgent;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.FactoryNode;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.impl.ProxyNode;
import fr.inria.graal.sbam.scheduler.api.IPilotJobScheduler;
import fr.inria.graal.sbam.scheduler.api.IUserJobScheduler;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** 
 * Permet de communiquer entre un peer qui crée/supprime un objet et les peers observateurs. 
 * Chaque peer observateur reçoit un message avec l'objet et un état qui lui permet de faire un traitement suivant l'état de la notification.
 * Celui-ci agit sur le modèle de AbstractObserverPeerProcess.
 */
public class NotifyObserverPeerMessage extends AbstractPeerMessage implements IPeerMessage
{
	/**
	 * Snapshot of the observable's state taken by the sender at notification time, while the
	 * delegater's other properties are read only when processMessage runs.
	 */
	protected STATE state;
	
	/**
	 * Both setters must be called before the message is processed, since processMessage
	 * dereferences observable without a null check and compares state against each STATE value.
	 */
	protected DelegatedHackObservable observable;
    
	public  void setState(STATE state)
	{
		this.state=state;
	}
	
	public  void setObservable(DelegatedHackObservable o)
	{
		observable=o;
	}


	@SuppressWarnings("static-access")
	@Override
	public  void processMessage() 
	{
		// The cast requires localPeer to be an AbstractLocalPeer. The list also serves as the
		// monitor held for the whole wait below, so other code locking the same list waits until
		// every observer process is ready.
		List <IPeerProcess> peerProcesses=((AbstractLocalPeer)localPeer).getPeerProcesses();
		
		// wait until every observer process has been initialized
		synchronized (peerProcesses) {
			for (IPeerProcess pp : peerProcesses)
				if  (pp instanceof AbstractObserverPeerProcess) {
					
					// Holding pp's monitor is required to call pp.wait(). The wait releases that
					// monitor, so code that marks pp initialized can notify on it, and the loop
					// checks isInitialized again after each wake-up.
					synchronized(pp)
				{
					while  (!pp.isInitialized()) {
					try {
						System.out.println("NotifyObserverPeerMessage "+pp+" is not yet initialized.");
						pp.wait();
					} catch (InterruptedException ex) {
						// An interrupt is only logged, and the while loop then waits again, so the
						// thread keeps blocking until pp is initialized.
						Logger.getLogger(NotifyObserverPeerMessage.class.getName()).log(Level.SEVERE, null, ex);
					}
					}
				}
				}
		}

		// Branch order matters: IPeer is tested first and IAgent last, so a delegater matching
		// several of these types is handled only by the first branch it matches.
		if (observable.getDelegater() instanceof IPeer)
			{
			// Peers are drawn only when drawPeers is set; otherwise peer notifications of every
			// state are ignored without any log.
			if (PfConfigService.getInstance().drawPeers) {
			// UP and HOSTSNODES run the same two calls: add the vertex, then mark it as a node
			// host.
			if(state==STATE.UP) {
				AbstractObserverPeerProcess.addVerticeToModel(observable.getDelegater());
			    AbstractObserverPeerProcess.setVerticeAsNodeHost(observable.getDelegater());
				
			}
			else if(state==STATE.DOWN) {
				AbstractObserverPeerProcess.removeVerticefromModel(observable.getDelegater());
			}

			 
			else if(state==STATE.HOSTSNODES) {
				AbstractObserverPeerProcess.addVerticeToModel(observable.getDelegater());
				AbstractObserverPeerProcess.setVerticeAsNodeHost(observable.getDelegater());
			}
			else if(state==STATE.STABLE) {
				AbstractObserverPeerProcess.setVerticeAsStable(observable.getDelegater());
			}
			else if(state==STATE.UNSTABLE) {
				AbstractObserverPeerProcess.setVerticeAsUnstable(observable.getDelegater());
			}
			else {
				// Any other state, for example CONNECTED, is logged, and a stack trace of this
				// point is printed.
				Logger.getLogger(NotifyObserverPeerMessage.class.getName()).log(Level.INFO, "No suitable event for state "+state+".");
				(new Exception()).printStackTrace();
			}
			
		}
			}
		
		
		else if (observable.getDelegater() instanceof IPilotJobScheduler)
		{
			if(state==STATE.UP) {
		
				// For a pilot job scheduler, UP adds and types the vertex, links it to its host
				// peer when peers are drawn, and links it to its mesh access agent when one is
				// set.
				AbstractObserverPeerProcess.addVerticeToModel(observable.getDelegater());
				AbstractObserverPeerProcess.setVerticeAsPjScheduler(observable.getDelegater());
			
				if (PfConfigService.getInstance().drawPeers) {
				AbstractObserverPeerProcess.addEdgeToModel(observable.getDelegater(), (IHackObservable)((IPilotJobScheduler)observable.getDelegater()).getHost());
				AbstractObserverPeerProcess.setEdgeAsHostBy(observable.getDelegater(), (IHackObservable)((IPilotJobScheduler)observable.getDelegater()).getHost());
				}

					if (((AbstractLocalAgent)observable.getDelegater()).getMeshAccess()!=null) {
					// The mesh access reference is turned into a proxy agent bound to localPeer;
					// one proxy is created for the edge and another for its type.
					AbstractObserverPeerProcess.addEdgeToModel(observable.getDelegater(), FactoryAgent.createProxyAgentFromIAgentRef(((AbstractLocalAgent)observable.getDelegater()).getMeshAccess(),localPeer));
						AbstractObserverPeerProcess.setEdgeAsPjSchedToNode(observable.getDelegater(), FactoryAgent.createProxyAgentFromIAgentRef(((AbstractLocalAgent)observable.getDelegater()).getMeshAccess(),localPeer));
			
							}

			}
		
			else if(state==STATE.DISCONNECTED) {
				// DISCONNECTED removes only the mesh access edge and keeps the vertex; with no
				// mesh access, nothing happens.
				if( ((AbstractLocalAgent)observable.getDelegater()).getMeshAccess()!=null)
				AbstractObserverPeerProcess.removeEdgeFromModel(observable.getDelegater(), FactoryAgent.createProxyAgentFromIAgentRef(((AbstractLocalAgent)observable.getDelegater()).getMeshAccess(),localPeer));
			}
			
			
			else if(state==STATE.DOWN) {
				AbstractObserverPeerProcess.removeVerticefromModel(observable.getDelegater());
			}
			
			else {
				// In this branch, unhandled states are only logged, without a stack trace.
				Logger.getLogger(NotifyObserverPeerMessage.class.getName()).log(Level.INFO, "No suitable event for state "+state
						+".");
			}
			
		}
		
		else if (observable.getDelegater() instanceof IUserJobScheduler)
		{
			if(state==STATE.UP) {
				// Same steps as for pilot job schedulers, but the host comes through
				// AbstractLocalAgent and the edges are typed as user job scheduler links.
				AbstractObserverPeerProcess.addVerticeToModel(observable.getDelegater());
				AbstractObserverPeerProcess.setVerticeAsUjScheduler(observable.getDelegater());
			
				if (PfConfigService.getInstance().drawPeers) {
				AbstractObserverPeerProcess.addEdgeToModel(observable.getDelegater(), (IHackObservable)((AbstractLocalAgent)observable.getDelegater()).getHost());
				AbstractObserverPeerProcess.setEdgeAsHostBy(observable.getDelegater(), (IHackObservable)((AbstractLocalAgent)observable.getDelegater()).getHost());
				}

				if (((AbstractLocalAgent)observable.getDelegater()).getMeshAccess()!=null) {
					AbstractObserverPeerProcess.addEdgeToModel(observable.getDelegater(), FactoryAgent.createProxyAgentFromIAgentRef(((AbstractLocalAgent)observable.getDelegater()).getMeshAccess(),localPeer));
					AbstractObserverPeerProcess.setEdgeAsUjSchedToNode(observable.getDelegater(), FactoryAgent.createProxyAgentFromIAgentRef(((AbstractLocalAgent)observable.getDelegater()).getMeshAccess(),localPeer));
			
				}
						
			}
			else if(state==STATE.DISCONNECTED) {

				if( ((AbstractLocalAgent)observable.getDelegater()).getMeshAccess()!=null)
				AbstractObserverPeerProcess.removeEdgeFromModel(observable.getDelegater(), FactoryAgent.createProxyAgentFromIAgentRef(((AbstractLocalAgent)observable.getDelegater()).getMeshAccess(),localPeer));
			}
			
			else if(state==STATE.DOWN) {
				AbstractObserverPeerProcess.removeVerticefromModel(observable.getDelegater());
			}
			
			else {
				Logger.getLogger(NotifyObserverPeerMessage.class.getName()).log(Level.INFO, "No suitable event for state "+state+".");
				(new Exception()).printStackTrace();
			}
		}
		
		else if (observable.getDelegater() instanceof LocalNode)
		{
			if(state==STATE.UP) {
				// A new node gets a vertex, a host edge when peers are drawn, and an edge directed
				// from its parent proxy to the node itself.
				AbstractObserverPeerProcess.addVerticeToModel(observable.getDelegater());
				AbstractObserverPeerProcess.setVerticeAsNode(observable.getDelegater());
			
				if (PfConfigService.getInstance().drawPeers) {
				AbstractObserverPeerProcess.addEdgeToModel(observable.getDelegater(), (IHackObservable)((LocalNode)observable.getDelegater()).getHost());
				AbstractObserverPeerProcess.setEdgeAsHostBy(observable.getDelegater(), (IHackObservable)((LocalNode)observable.getDelegater()).getHost());
				}
				// The parent must be a ProxyNode for this cast; when it reports isNull(), no
				// parent edge is added.
				if (!((ProxyNode)((INodeRef)observable.getDelegater()).getParent()).isNull())
				{
				AbstractObserverPeerProcess.addEdgeToModel(FactoryNode.createProxyNodeFromINodeRef(((INodeRef)observable.getDelegater()).getParent(), this.localPeer), observable.getDelegater());
				AbstractObserverPeerProcess.setEdgeAsNodeToNode(FactoryNode.createProxyNodeFromINodeRef(((INodeRef)observable.getDelegater()).getParent(), this.localPeer), observable.getDelegater());
				}
			}
			
			else if (state==STATE.COLORORANGE) {
				// COLORORANGE and GROWUP only change the appearance of an existing vertex.
				AbstractObserverPeerProcess.colorVerticeInOrange(observable.getDelegater());
			}

			else if (state==STATE.GROWUP) {
				AbstractObserverPeerProcess.resizeVertice(observable.getDelegater());
			}
			
			else if(state==STATE.DOWN) {
				AbstractObserverPeerProcess.removeVerticefromModel(observable.getDelegater());
			}
			
			else if(state==STATE.REMOVEFATHER) {
				// REMOVEFATHER and SETNEWFATHER both use the parent current at processing time,
				// building a fresh proxy for it. SETNEWFATHER adds and types the edge from that
				// parent, and both do nothing when the parent reports isNull().
				if (!((ProxyNode)((INodeRef)observable.getDelegater()).getParent()).isNull())
				AbstractObserverPeerProcess.removeEdgeFromModel(FactoryNode.createProxyNodeFromINodeRef(((INodeRef)observable.getDelegater()).getParent(), this.localPeer), observable.getDelegater());
			}
			else if(state==STATE.SETNEWFATHER) {
				if (!((ProxyNode)((INodeRef)observable.getDelegater()).getParent()).isNull()) {
				AbstractObserverPeerProcess.addEdgeToModel(FactoryNode.createProxyNodeFromINodeRef(((INodeRef)observable.getDelegater()).getParent(), this.localPeer), observable.getDelegater());
				AbstractObserverPeerProcess.setEdgeAsNodeToNode(FactoryNode.createProxyNodeFromINodeRef(((INodeRef)observable.getDelegater()).getParent(), this.localPeer), observable.getDelegater());
				}
			}			
			
			else {
				Logger.getLogger(NotifyObserverPeerMessage.class.getName()).log(Level.INFO, "No suitable event for state "+state+".");
				(new Exception()).printStackTrace();
			}	
		}
		
		else if (observable.getDelegater() instanceof IAgent)
		{
			// UP and CONNECTED are treated alike for other agents: a vertex, an optional host edge
			// and a mesh access edge, which is not given a type here.
			if(state==STATE.UP || state==STATE.CONNECTED) {
				
				AbstractObserverPeerProcess.addVerticeToModel(observable.getDelegater());
				
				if (PfConfigService.getInstance().drawPeers) {
				AbstractObserverPeerProcess.addEdgeToModel(observable.getDelegater(), (IHackObservable)((IAgent)observable.getDelegater()).getHost());
				AbstractObserverPeerProcess.setEdgeAsHostBy(observable.getDelegater(), (IHackObservable)((IAgent)observable.getDelegater()).getHost());
				}
				
				if (((IAgent)observable.getDelegater()).getMeshAccess()!=null)
				AbstractObserverPeerProcess.addEdgeToModel(observable.getDelegater(), FactoryAgent.createProxyAgentFromIAgentRef(((IAgent)observable.getDelegater()).getMeshAccess(),localPeer));
				
			}
			
			else if(state==STATE.DOWN) {
				AbstractObserverPeerProcess.removeVerticefromModel(observable.getDelegater());
			}
			
			else {
				Logger.getLogger(NotifyObserverPeerMessage.class.getName()).log(Level.INFO, "No suitable event for state "+state+".");
				(new Exception()).printStackTrace();
			}
				
			
		}
		else {
			// A delegater of any other type is only logged.
			Logger.getLogger(NotifyObserverPeerMessage.class.getName()).log(Level.INFO, "No suitable event for observable "+observable.getDelegater()+".");
		}
		
		
	}
		

	/**
	 * Nothing needs preparing, since all the work happens in processMessage.
	 */
	@Override
	public void preprocess() {
	}

	
}
