/*
 * Lets another object act as a `java.util.Observable` by owning this instance and driving it. The
 * owner sets a `STATE` value and marks the instance changed, then notifies. Observers read that
 * state back with `getState` and can reach the owner through `getDelegater`.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IHackObservable;

import java.io.Serializable;
import java.util.Observable;

/**
 * Observable acting on behalf of an {@link IHackObservable}; exposes
 * setChanged() through hackSetChanged().
 */
public class DelegatedHackObservable extends Observable implements Serializable {

    public static enum STATE {
        UP, DOWN, HOSTSNODES, ISNODE, ISPJSCHEDULER, ISUJSCHEDULER, HOSTSBY, 
        NODETONODE, 
        COLORORANGE, REMOVEFATHER, SETNEWFATHER, PJSCHEDTONODE, 
        UJSCHEDTONODE, CONNECTED, DISCONNECTED, UNSTABLE, STABLE, GROWUP;
    }
    protected STATE state; // to modify before notification       
    protected final IHackObservable delegater;

    public DelegatedHackObservable(IHackObservable delegate) {
        this.delegater = delegate;
    }
    
    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }  
    
    public IHackObservable getDelegater() {
        return delegater;
    }     

    /**
     * `Observable.setChanged` is protected, and `notifyObservers` does nothing unless the changed
     * flag is set, so an outside owner must call this before each notification.
     */
    public void hackSetChanged(){
        setChanged();
    }
    
}
