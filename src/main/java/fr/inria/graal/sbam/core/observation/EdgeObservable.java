/*
 * Model entry for a directed edge between two referencable elements, keyed by the references of
 * its two ends joined with '§'. The constructor attaches the given observers and notifies them at
 * once, so views learn of the edge in state UP. Each setter then switches the state and notifies
 * again.
 */
package fr.inria.graal.sbam.core.observation;

import fr.inria.graal.sbam.core.impl.DelegatedHackObservable;

import java.util.List;
import java.util.Observer;

public class EdgeObservable extends AbstractObservable {

    protected Object reference;
    protected IReferencable from;
    protected IReferencable to;

    /**
     * Notification runs inside the constructor, so observers receive the edge before
     * addEdgeToModel has put it in the model.
     */
    public EdgeObservable(IReferencable from, IReferencable to, List<Observer> observers) {
        this.from = from;
        this.to = to;
        reference = computeReference(from, to);
        for (Observer o : observers) {
            addObserver(o);
        }
        setChanged();
        notifyObservers();
    }

    

    public void setEdgeAsHostBy() {
        state = DelegatedHackObservable.STATE.HOSTSBY;
        setChanged();
        notifyObservers();
    }

    public void setEdgeAsNodeToNode() {
        state = DelegatedHackObservable.STATE.NODETONODE;
        setChanged();
        notifyObservers();
    }

    public void setEdgeAsPjSchedToNode() {
        state = DelegatedHackObservable.STATE.PJSCHEDTONODE;
        setChanged();
        notifyObservers();

    }

    public void setEdgeAsUjSchedToNode() {
        state = DelegatedHackObservable.STATE.UJSCHEDTONODE;
        setChanged();
        notifyObservers();
    }
    
    public IReferencable getFrom() {
        return from;
    }

    public IReferencable getTo() {
        return to;
    }

    @Override
    public Object getReference() {
        return reference;
    }

    /**
     * Example: ends whose references are "a" and "b" give the key "a§b", which GraphObserverOff
     * splits back into "a" and "b".
     */
    public static Object computeReference(IReferencable from, IReferencable to) {
        return from.getReference().toString()+ "§"+ to.getReference().toString();
    }

    /**
     * Edges have no legend; GraphObserverPeerProcess asks only vertices for one.
     */
    @Override
    String getLegend() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
