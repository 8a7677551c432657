/*
 * Base for an agent living on a local peer. Construction registers the agent with its host and
 * sets up a delegated observable whose first observer is the peer's ObservablePeerProcess. Each
 * later state change is announced with setChanged then notifyObservers: UP on connect,
 * DISCONNECTED when mesh access is replaced, DOWN on kill. Mesh access is a proxy to a random
 * agent of the configured class, found through the local hoster, a given one or a random distant
 * one. Agent messages are never handled in-process; they are sent or forwarded through the host
 * peer to the receiver agent's host.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IAgent;
import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IAgentMessage;
import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.api.IHackObservable;
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;

import java.util.Observer;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLocalAgent<T extends IAgent> extends AbstractAgentRef 
		implements IAgent, IHackObservable {
	private final static transient  Logger logger = LoggerFactory.getLogger(AbstractLocalAgent.class);
	

	/**
	 * Attach this agent to given 'host' (peer)
	 * @param host
	 */	
	public AbstractLocalAgent(IPeer host, Class<T> meshAccesClass, T meshAccess, String label) {
		// host must be an AbstractLocalPeer, since it is cast to one when the agent registers
		// itself.
		super(host);
		this.meshAccesClass = meshAccesClass;
		this.meshAccess = meshAccess;
		// A null label falls back to the runtime class's simple name; a subclass MyAgent would
		// print as "MyAgent over " followed by its host.
		if (label == null)
			this.label = this.getClass().getSimpleName();
		else
			this.label = label;
		((AbstractLocalPeer)host).addLocalAgent(this);

		// Runs after registration, so the first UP notification concerns an agent its host already
		// lists.
		initDelegatedHackObservable();
	}
	
	public AbstractLocalAgent(IPeer host, Class<T> meshAccesClass) {
		this(host, meshAccesClass, null, null);
	}		
	
	/**
	 * Transient and false by default; only setInitialized turns it on, waking threads blocked in
	 * waitInitialization.
	 */
	private transient boolean initialized = false;
        
        @Override
        public synchronized boolean isInitailized() {
          return initialized;
        }
        
        @Override
        public synchronized void setInitialized() {
          this.initialized = true;
          this.notifyAll();
        }
        
        /**
         * Blocks on this agent's monitor until setInitialized is called; an interrupt is logged
         * and the loop waits again, so the method returns only once initialized is true.
         */
        public void waitInitialization() {
          synchronized (this) {
            while (!isInitailized()) {
              try {
                this.wait();
              } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(AbstractLocalAgent.class.getName()).log(Level.SEVERE, null, ex);
              }
            }
          } 
        }
	
	/*
	 * Initialize the Hack delegated observable variable. This variable is used if this
	 * agent need to be observed.
	 */
	protected transient DelegatedHackObservable observable;
	protected final void initDelegatedHackObservable() {//TODO make private
            
          	// Must exist before setState, because every observable method of the agent delegates
          	// to this field.
          	observable = new DelegatedHackObservable(this);
          	
          	this.setState(DelegatedHackObservable.STATE.UP);

          	// this observer must be started at last because when it is notified, it
          	// observes other pjObservable (the agents).
          	synchronized (this) {
            try {
              // If the host cannot supply an ObservablePeerProcess, the SbamException is logged at
              // FINE and the agent continues without that observer.
              observable.addObserver(((IPeer)host).getPeerProcess(ObservablePeerProcess.class));
            } catch (SbamException ex) {
              
            java.util.logging.Logger.getLogger(AbstractLocalAgent.class.getName()).log(Level.FINE, ex.getMessage(), ex);
            }
            // Wakes any thread waiting on this agent's monitor, such as waitInitialization, which
            // then rechecks its flag.
            this.notifyAll();
          	}
          	// Announces the initial UP state to the observers registered so far.
          	this.setChanged();
          	this.notifyObservers();
	}
	
	/**
	 * Synchronized on the agent, the same lock held while the first observer is added during
	 * construction.
	 */
	@Override
	public final synchronized void addObserver(Observer o) {
            observable.addObserver(o);
	}
	@Override
	public final synchronized void deleteObserver(Observer o) {
            observable.deleteObserver(o);
	}

	@Override
	public final DelegatedHackObservable.STATE getState() {
		return observable.getState();
	}
	@Override
	public final void notifyObservers() {
            observable.notifyObservers();
	}
	@Override
	public final void setChanged() {
            observable.hackSetChanged();
	}
	@Override
	public final void setState(DelegatedHackObservable.STATE state) {
            observable.setState(state);
	}
	
	private String label;
	
	@Override
	public String toString() {
		return label + " over " + host;
	}		
	
	protected T meshAccess;
	private final transient Class<T> meshAccesClass;
        
        /**
         * Type used to pick a random agent when reconnecting; the field is transient, so it is
         * null after deserialization.
         */
        protected Class<T> getMeshAccesClass() {
          return meshAccesClass;
        }
        
	/** Stendhal related 
	 * Proxy agent local peer, replace sbam way
	 * TODO improve reconnection : select peer where the agent sleep more often
	 */
	public void reconnectToMeshViaIPeerRef(IPeerRef iPeerRef) {
                
		// Wraps the given reference in a proxy peer acting from this agent's host, then reconnects
		// through it.
		IAgentHoster knownAgentHoster = IAgentHoster.class.cast(FactoryPeer.createProxyPeerFromIPeerRef(iPeerRef, IPeer.class.cast(host)));
		this.reconnectToMesh(knownAgentHoster);
	}

	/** Stendhal related
	 * Proxy agent distant peer 
	 * TODO improve reconnection : select peer where the agent sleep more often
	 */
	public void reconnectToMeshViaDistant() {
                
		// Uses a random NODEHOSTER peer instead of the local host as the entry point.
		IPeerRef rndPeer = IPeer.class.cast(host).getRandomPeer(new FactoryPeer.PEERGROUP[] {FactoryPeer.PEERGROUP.NODEHOSTER});
		IAgentHoster knownAgentHoster = IAgentHoster.class.cast(FactoryPeer.createProxyPeerFromIPeerRef(rndPeer, IPeer.class.cast(host)));
		this.reconnectToMesh(knownAgentHoster);
	}
	
	public void reconnectToMesh() {
            this.reconnectToMeshViaLocal();
        }

	public void reconnectToMeshViaLocal() {
            this.reconnectToMesh(AbstractLocalPeer.class.cast(host));
        }
	
	
	public void reconnectToMesh(IAgentHoster knownAgentHoster) {	
		// Asks the hoster for a random agent of meshAccesClass, wraps it as a proxy agent acting
		// from this host and installs it; the cast to T is unchecked.
		T agent = (T) FactoryAgent.createProxyAgentFromIAgentRef(knownAgentHoster.getRandomAgent(this.getMeshAccesClass()), IPeer.class.cast(host));
		setMeshAccess(agent);
	}
        
        
       @Override  
        synchronized public T setAndGetMeshAccess() {
          if (this.meshAccess == null)
            this.reconnectToMesh();
          return meshAccess;
        }
	
	@Override
	public T getMeshAccess() {
		return meshAccess;
	}
	
	private void unsetMeshAccess() {
		// DISCONNECTED is announced while the old access is still in place; the field is cleared
		// only afterwards.
		setState(DelegatedHackObservable.STATE.DISCONNECTED);
		setChanged();
		notifyObservers();
		meshAccess = null;
	}	
	
	private void setMeshAccess(T agent) {
		// Replacing an existing access notifies DISCONNECTED then UP; a first connection notifies
		// only UP.
		if (meshAccess != null)
			unsetMeshAccess();
		meshAccess = agent;
		
		setState(DelegatedHackObservable.STATE.UP);
		setChanged();
		notifyObservers();		
	}
		
	/**
	 * stop agent
	 */
	public void kill() {
		// Observers learn of DOWN before the host unregisters the agent.
		setState(DelegatedHackObservable.STATE.DOWN);
		setChanged();
		notifyObservers();
		
		logger.trace("Agent "+uuid+" just killed.");	
		AbstractLocalPeer.class.cast(host).removeLocalAgent(this);
	}
		
		
	/**
	 * mimic agentLocal method by using Peer messages.
	 */
	@Override
	public void sendAgentMessage(IAgentMessage m) {
		// Defaults to sending without the fail-fast wait.
		sendAgentMessage(m, false);		
	}
	
	@Override
	public void sendAgentMessage(IAgentMessage m, boolean needTowaitAResponse) {
		// Sent to the peer hosting the receiver agent; needTowaitAResponse becomes the failFast
		// argument of sendAsyncMessage.
		IPeer.class.cast(host).sendAsyncMessage(m.getReceiverAgent().getHost(), m, needTowaitAResponse);
	}
	
	@Override
	public void forwardAgentMessage(IAgentMessage m, IAgentRef to) {
		// The receiver must be set first, because the next line reads its host to choose the
		// destination peer.
		m.setReceiverAgent(to);
		IPeer.class.cast(host).forwardMessage(m.getReceiverAgent().getHost(), m);
	}
	
	@Override
	public <M extends IAgentMessage> M waitAndGetAgentMessageResponse(M message) {
		try {
		// A timeout is logged as a warning and becomes a null result, so callers must check for
		// null.
		return AbstractLocalPeer.class.cast(host).waitAndGetPeerMessageResponse(message);
		} catch (TimeOutSbamException ex) {
	logger.warn(ex.getMessage());
			return null;
		}
	}
	
	@Override
	public boolean exists() {
		// Always true for an agent living on this peer.
		return true;
	}	
}
