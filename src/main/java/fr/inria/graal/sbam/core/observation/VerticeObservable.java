/*
 * Observable vertex of the drawn graph that wraps an IReferencable. The constructor registers the
 * given observers and notifies them at once. Each setter stores a STATE, marks the change and
 * notifies, so observers learn the vertex's new role or look through its state.
 */
package fr.inria.graal.sbam.core.observation;

import fr.inria.graal.sbam.core.impl.DelegatedHackObservable.STATE;

import java.util.List;
import java.util.Observer;

public class VerticeObservable extends AbstractObservable {
	
	/**
	 * getReference delegates to this object.
	 */
	IReferencable referencable;
	
	public VerticeObservable(IReferencable referencable, List <Observer> observers) {
		this.referencable=referencable;
		for (Observer o : observers) {
			addObserver(o);
		}
		
		// Observers are notified during construction, before the constructor returns.
		setChanged();
		notifyObservers();
		
	}
	
	@Override
	public Object getReference() {
		return referencable.getReference();
	}
	
	@Override
	String getLegend() {
		// The legend is the first token of toString split on underscore, comma or space, in
		// parentheses; for example, "node_12 host" gives "(node)".
		return "("+referencable.toString().split("_|,| ")[0]+")";
	}

	public void setVerticeAsNodeHost() {
		state=STATE.HOSTSNODES;
		setChanged();
		notifyObservers();
		
	}

	public void resizeVertice() {
		state=STATE.GROWUP;
		setChanged();
		notifyObservers();
		
	}
	
	public void colorVerticeInOrange() {
		state=STATE.COLORORANGE;
		setChanged();
		notifyObservers();
		
	}

	public void setVerticeAsNode() {
		state=STATE.ISNODE;
		setChanged();
		notifyObservers();
		
	}

	public void setVerticeAsPjScheduler() {
		state=STATE.ISPJSCHEDULER;
		setChanged();
		notifyObservers();
		
	}

	public void setVerticeAsUjScheduler() {
		state=STATE.ISUJSCHEDULER;
		setChanged();
		notifyObservers();
		
	}

	void setVerticeAsStable() {
		state=STATE.STABLE;
		setChanged();
		notifyObservers();
		
	}
	
	void setVerticeAsUnstable() {
		state=STATE.UNSTABLE;
		setChanged();
		notifyObservers();
		
	}

}
