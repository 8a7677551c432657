/*
 * Holds the process-wide graph model, a map from reference strings to vertex and edge observables,
 * and offers static operations that add, remove or restyle its entries. Adds create an observable
 * only if its key is absent, then wake threads waiting on the map. Removal and restyling block in
 * waitModelReady until the key appears, so a call that arrives before the matching add waits for
 * it. Each concrete observer process puts itself in the shared observer list when run. After that,
 * update delegates every change to the observable's state dispatch, which calls the abstract view
 * callbacks declared below.
 */
package fr.inria.graal.sbam.core.observation;

import fr.inria.graal.sbam.core.impl.AbstractPeerProcess;
import fr.inria.graal.sbam.core.services.PfConfigService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractObserverPeerProcess extends AbstractPeerProcess implements Observer {

    /**
     * Keyed by getReference().toString() for vertices and by EdgeObservable.computeReference for
     * edges; the shown accesses here and in AbstractObservable.delete all synchronize on this map.
     */
    static final Map<String, AbstractObservable> model = new HashMap<String, AbstractObservable>();
    /**
     * Added to each new observable when it is constructed, so an observer registered later is
     * never attached to observables created before it.
     */
    static List<Observer> observers = new ArrayList<Observer>();

    /**
     * A duplicate add is ignored. The notifyAll wakes threads blocked in waitModelReady, each of
     * which then rechecks for its own key.
     */
    public static void addVerticeToModel(IReferencable vertice) {
        synchronized (model) {
            if (!model.containsKey(vertice.getReference().toString())) {
                VerticeObservable v = new VerticeObservable(vertice, observers);
                model.put(v.getReference().toString(), v);
                model.notifyAll();
            }
        }
    }

    /**
     * Blocks until the vertex has been added, then deletes it; a NullPointerException on that path
     * is logged as a warning instead of propagating.
     */
    public static void removeVerticefromModel(IReferencable vertice) {
        String ref = vertice.getReference().toString();
        try {
            waitModelReady(ref).delete();
        } catch (NullPointerException e) {
            Logger.getLogger(AbstractObserverPeerProcess.class.getName()).log(Level.WARNING, "ref : {0} not yet in the model...", ref);
        }
    }

    /**
     * The existence check uses the computed edge key, so the reversed pair (to, from) is a
     * separate edge with its own entry.
     */
    public static void addEdgeToModel(IReferencable from, IReferencable to) {
        synchronized (model) {
            if (!model.containsKey(EdgeObservable.computeReference(from, to).toString())) {
                EdgeObservable e = new EdgeObservable(from, to, observers);
                model.put(e.getReference().toString(), e);
                model.notifyAll();
            }
        }
    }

    public static void removeEdgeFromModel(IReferencable from, IReferencable to) {
        String ref = EdgeObservable.computeReference(from, to).toString();
        try {
            waitModelReady(ref).delete();
        } catch (NullPointerException e) {
            Logger.getLogger(AbstractObserverPeerProcess.class.getName()).log(Level.WARNING, "ref : {0} not yet in the model...", ref);
        }
    }

    /**
     * Like every setter below, this blocks the caller until the vertex is in the model, then
     * changes its state, which notifies all attached observers.
     */
    public static void setVerticeAsNodeHost(IReferencable vertice) {
        String ref = vertice.getReference().toString();
        // Waits for the entry and looks it up under the model's lock.
        ((VerticeObservable) waitModelReady(ref)).setVerticeAsNodeHost();
    }

    public static void setVerticeAsStable(IReferencable vertice) {
        String ref = vertice.getReference().toString();
        ((VerticeObservable) waitModelReady(ref)).setVerticeAsStable();
    }

    public static void setVerticeAsUnstable(IReferencable vertice) {
        String ref = vertice.getReference().toString();
        ((VerticeObservable) waitModelReady(ref)).setVerticeAsUnstable();
    }

    public static void colorVerticeInOrange(IReferencable vertice) {
        String ref = vertice.getReference().toString();
        ((VerticeObservable) waitModelReady(ref)).colorVerticeInOrange();
    }

    public static void resizeVertice(IReferencable vertice) {
        String ref = vertice.getReference().toString();
        ((VerticeObservable) waitModelReady(ref)).resizeVertice();
    }

    public static void setVerticeAsNode(IReferencable vertice) {
        String ref = vertice.getReference().toString();
        ((VerticeObservable) waitModelReady(ref)).setVerticeAsNode();
    }

    public static void setVerticeAsPjScheduler(IReferencable vertice) {
        String ref = vertice.getReference().toString();
        ((VerticeObservable) waitModelReady(ref)).setVerticeAsPjScheduler();
    }

    public static void setVerticeAsUjScheduler(IReferencable vertice) {
        String ref = vertice.getReference().toString();
        ((VerticeObservable) waitModelReady(ref)).setVerticeAsUjScheduler();
    }

    /**
     * The edge setters are package-private, unlike the vertex setters; the key must be built with
     * from and to in the same order used by addEdgeToModel.
     */
    static void setEdgeAsHostBy(IReferencable from, IReferencable to) {
        String ref = EdgeObservable.computeReference(from, to).toString();
        ((EdgeObservable) waitModelReady(ref)).setEdgeAsHostBy();
    }

    static void setEdgeAsNodeToNode(IReferencable from, IReferencable to) {
        String ref = EdgeObservable.computeReference(from, to).toString();
        ((EdgeObservable) waitModelReady(ref)).setEdgeAsNodeToNode();
    }

    static void setEdgeAsPjSchedToNode(IReferencable from, IReferencable to) {
        String ref = EdgeObservable.computeReference(from, to).toString();
        ((EdgeObservable) waitModelReady(ref)).setEdgeAsPjSchedToNode();
    }

    static void setEdgeAsUjSchedToNode(IReferencable from, IReferencable to) {
        String ref = EdgeObservable.computeReference(from, to).toString();
        ((EdgeObservable) waitModelReady(ref)).setEdgeAsUjSchedToNode();
    }

    // Blocks until the given reference has been added to the model, then returns its entry.
    private static AbstractObservable waitModelReady(String ref) {
        synchronized (model) {
            // The loop rechecks after each wake-up, because notifyAll is sent for any added key
            // and wait can also return spuriously.
            while (!model.containsKey(ref)) {
                try {
                    Logger.getLogger(AbstractObserverPeerProcess.class.getName()).log(Level.INFO, "The ref " + ref + " is not yet contained.");
                    new Exception().printStackTrace();
                    // wait releases the map lock, so adds from other threads can proceed
                    // meanwhile.
                    model.wait();
                } catch (InterruptedException ex) {
                    // An interrupt is only logged; the loop then checks the key again and keeps
                    // waiting.
                    Logger.getLogger(AbstractObserverPeerProcess.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            return model.get(ref);
        }
    }

    /**
     * The observable's state at the time of this call decides which callback runs.
     */
    @Override
    public void update(Observable o, Object arg) {
      ((AbstractObservable)o).processObservation(this);
    }
    
    /**
     * There is one callback per observable state: processObservation sends UP and DOWN to these
     * two, and every other handled state to one of the typed setters below.
     */
    public abstract void addObservableToView(AbstractObservable o);

    public abstract void removeObservableFromView(AbstractObservable o);

    public abstract void setObservableAsNodeHost(VerticeObservable o);

    public abstract void setObservableAsNode(VerticeObservable o);

    public abstract void setObservableAsOrange(VerticeObservable o);

    public abstract void setObservableAsResized(VerticeObservable o);

    public abstract void setObservableAsPjScheduler(VerticeObservable o);

    public abstract void setObservableAsUjScheduler(VerticeObservable o);
    
    public abstract void setObservableAsHostBy(EdgeObservable o);
    
    public abstract void setObservableAsNodeToNode(EdgeObservable o);
    
    public abstract void setObservableAsPjSchedToNode(EdgeObservable o);
    
    public abstract void setObservableAsUjSchedToNode(EdgeObservable o);
    
    public abstract void setObservableAsStable(VerticeObservable o);

    public abstract void setObservableAsUnstable(VerticeObservable o);

    @Override
    public void run() {
        // Registers this process so observables created from now on notify it; observables are
        // created under the model's lock, which guards the list too.
        synchronized (model) {
            observers.add(this);
        }
        // After registration, the peer reference is published to the config service and the
        // process is marked initialized.
        PfConfigService.getInstance().addObserverPeerRef(peer);
        setInitialized();
    }

    public AbstractObserverPeerProcess() {
        isDynamic = false;
    }
    
}
