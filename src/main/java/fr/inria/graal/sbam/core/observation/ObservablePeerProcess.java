/*
 * Forwards changes of the local peer and of its local agents to one observer peer. run registers
 * this process as an observer of the peer and of each current local agent, and forces a first
 * notification on each so the observer learns the current state at once. update turns each
 * notification into a NotifyObserverPeerMessage sent asynchronously. stop removes those
 * registrations.
 */
package fr.inria.graal.sbam.core.observation;

import fr.inria.graal.sbam.core.api.IHackObservable;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.AbstractLocalAgent;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.AbstractPeerProcess;
import fr.inria.graal.sbam.core.impl.DelegatedHackObservable;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/** 
 * Peer process qui observe le peer et ses agents locaux; à chaque notification,
 * un NotifyObserverPeerMessage avec l'état en question est envoyé au peer observateur.
 */
public class ObservablePeerProcess extends AbstractPeerProcess implements Observer
{
	protected IPeerRef peerObserver;
	
	
	public ObservablePeerProcess (IPeerRef peerObserver)
	{
		isDynamic=false;
		this.peerObserver=peerObserver;
	}

	/**
	 * The argument must be a DelegatedHackObservable; its state is read now and stored in the
	 * message.
	 */
	public void update(Observable o, Object arg) {
	    	NotifyObserverPeerMessage s = new NotifyObserverPeerMessage();
	    	s.setState(((DelegatedHackObservable) o).getState());
	    	s.setObservable(((DelegatedHackObservable) o));
	    	
	    	this.peer.sendAsyncMessage(peerObserver, s);
	    }
	
    @Override
    public void run() {
    ((IHackObservable)peer).addObserver(this);
    
   ((IHackObservable)peer).setChanged();
   ((IHackObservable)peer).notifyObservers();
    // Initialization is marked after the peer's own notification is sent but before the local
    // agents are registered.
    this.setInitialized();
    
   Map <UUID, AbstractLocalAgent> localAgents=((AbstractLocalPeer)peer).getLocalAgents();

		// The loop registers the agents present at this moment, and locking the map keeps other
		// code that locks it from changing it during the loop.
		synchronized (localAgents) {
			for (AbstractLocalAgent localAgent : localAgents.values()) {
				localAgent.addObserver(this);
				// setChanged before notifyObservers makes each agent report its current state
				// immediately.
				localAgent.setChanged();
				localAgent.notifyObservers();
			}
		}
    }
    
    /**
     * Removes this process from the observers of the peer and of its local agents.
     */
    public void stop()
    {
    	((IHackObservable)peer).deleteObserver(this);
    	// Agents are removed under the same map lock used in run.
    	Map <UUID, AbstractLocalAgent> localAgents=((AbstractLocalPeer)peer).getLocalAgents();
    	synchronized (localAgents) {
    		for (AbstractLocalAgent localAgent : localAgents.values()) {
    			localAgent.deleteObserver(this);
    		}
    	}
    }
}
