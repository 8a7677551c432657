/*
 * Base for graph elements kept in the shared observation model: each holds a display state, and
 * every change to it is pushed to registered observers through java.util.Observable. An observer's
 * update call hands itself to processObservation, which picks the observer callback that matches
 * the current state, casting to the vertex or edge subtype that callback expects. delete marks the
 * element DOWN and notifies observers before it removes the element's entry from the shared model
 * map under that map's lock.
 */
package fr.inria.graal.sbam.core.observation;

import fr.inria.graal.sbam.core.impl.DelegatedHackObservable;

import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractObservable extends Observable{

    /**
     * Starts as UP, so the first notification, which EdgeObservable sends from its constructor, is
     * dispatched as an addition to views.
     */
    protected DelegatedHackObservable.STATE state = DelegatedHackObservable.STATE.UP;

    
    
    abstract String getLegend();

    public DelegatedHackObservable.STATE getState() {
        return state;
    }
    
    
    public abstract Object getReference();

    /**
     * Observers see DOWN while the entry is still in the model; the removal key is
     * getReference().toString(), the same key the model stores it under.
     */
    public void delete() {
        state = DelegatedHackObservable.STATE.DOWN;
        setChanged();
        notifyObservers();
        synchronized (AbstractObserverPeerProcess.model) {
            AbstractObserverPeerProcess.model.remove(getReference().toString());
        }
    }

    /**
     * The casts assume vertex states are only set on VerticeObservable and edge states only on
     * EdgeObservable; any other pairing throws ClassCastException.
     */
    public void processObservation(AbstractObserverPeerProcess o) {
        switch (state) {
            case UP:
                o.addObservableToView(this);
                break;
            case DOWN:
                o.removeObservableFromView(this);
                break;
            case HOSTSNODES:
                o.setObservableAsNodeHost((VerticeObservable) this);
                break;
            case ISNODE:
                o.setObservableAsNode((VerticeObservable) this);
                break;
            case GROWUP:
                o.setObservableAsResized((VerticeObservable) this);
                break;
            case COLORORANGE:
                o.setObservableAsOrange((VerticeObservable) this);
                break;
            case ISPJSCHEDULER:
                o.setObservableAsPjScheduler((VerticeObservable) this);
                break;
            case ISUJSCHEDULER:
                o.setObservableAsUjScheduler((VerticeObservable) this);
                break;
            case STABLE:
                o.setObservableAsStable((VerticeObservable) this);
                break;
            case UNSTABLE:
                o.setObservableAsUnstable((VerticeObservable) this);
                break;
            case HOSTSBY:
                o.setObservableAsHostBy((EdgeObservable) this);
                break;
            case NODETONODE:
                o.setObservableAsNodeToNode((EdgeObservable) this);
                break;
            case PJSCHEDTONODE:
                o.setObservableAsPjSchedToNode((EdgeObservable) this);
                break;
            case UJSCHEDTONODE:
                o.setObservableAsUjSchedToNode((EdgeObservable) this);
                break;
            // A state with no callback is logged with a stack trace and otherwise ignored.
            default:
                Logger.getLogger(AbstractObservable.class.getName()).log(Level.INFO, "State " + state + " correspond to nothing to be display.");
                new Exception().printStackTrace();
                break;
        }
    }

    @Override
    public String toString() {
        return getReference().toString();
    }

}
