/*
 * Base for peer processes, holding the owning peer plus initialization and dynamic flags.
 * setInitialized wakes threads waiting on the process itself. waiting4TheDeath parks the caller on
 * the peer's monitor until the peer reports it is finished.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerProcess;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractPeerProcess implements IPeerProcess, Serializable {
	
	protected IPeer peer;
	/**
	 * A boxed Boolean starting false; only setInitialized turns it true.
	 */
	protected Boolean initialized = false;
        //TODO AbstractPeerProcess sbam constructor parametrable
        protected Boolean isDynamic = true;

        //TODO dynamic ? 
        @Override
        public Boolean isDynamic(){
          return isDynamic;
        }
        
	@Override
	public IPeer getPeer() {
		return this.peer;
	}
	
	@Override
	public void setPeer(IPeer peer) {
		this.peer = peer;
	}

        @Override
        public Boolean isInitialized() {
          return this.initialized;
        }
        
        /**
         * Waiters must synchronize on this process object to be woken by notifyAll.
         */
        synchronized protected void setInitialized() {
          this.initialized = true;
          this.notifyAll();
        }
        
	@Override
	public void waiting4TheDeath() {
			// setPeer must have been called, since the peer serves as the lock; the loop rechecks
			// isFinished after every wake-up and logs interrupts without returning.
			synchronized (peer) {
				while (!peer.isFinished()) { 
					try {
						peer.wait(); 
					} catch (InterruptedException ex) {
						Logger.getLogger(AbstractPeerProcess.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			}
	}
}
