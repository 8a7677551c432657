/*
 * Carries the same state and observable as NotifyObserverPeerMessage through identical setters,
 * but its processMessage and preprocess are empty, so delivering it changes nothing on the
 * receiving peer.
 */
package fr.inria.graal.sbam.core.observation;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.DelegatedHackObservable;
import fr.inria.graal.sbam.core.impl.DelegatedHackObservable.STATE;

public class NotifyObserverPeerMessageBackUp extends AbstractPeerMessage implements IPeerMessage
{
	protected STATE state;
	
	protected DelegatedHackObservable observable;
    
	public  void setState(STATE state)
	{
		this.state=state;
	}
	
	public  void setObservable(DelegatedHackObservable o)
	{
		observable=o;
	}


	@Override
	public  void processMessage() 
	{
	}
		

	@Override
	public void preprocess() {
	}

	
}
