/*
 * Observer process that mirrors model changes onto the graph viewer service, and mirrors vertex
 * stability onto the stability-curve viewer service. Each callback turns the observable into its
 * string key and makes one styling call. Roles get colours: grey for node hosts and stable
 * vertices, red for nodes, blue and orange for the schedulers, black for unstable vertices.
 * Resized vertices get a square shape. Stable and unstable vertices are also added to the curve
 * model, and a removed vertex is taken out of it again.
 */
package fr.inria.graal.sbam.core.observation;

import fr.inria.graal.sbam.core.services.GraphViewerService;
import fr.inria.graal.sbam.core.services.StabCurveViewerService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GraphObserverPeerProcess extends AbstractObserverPeerProcess {
 

    public GraphObserverPeerProcess() {
    }
    public void stop() {
        
    }
    /**
     * Vertices are added with their legend. Edges are drawn with end keys taken from the
     * references of from and to, which are the same strings that make up the edge key.
     */
    public void addObservableToView(AbstractObservable o) {
            if (o instanceof VerticeObservable) {
                GraphViewerService.getInstance().addVertice(o.toString(), o.getLegend());
            } else if (o instanceof EdgeObservable) {
                GraphViewerService.getInstance().addEdge(o.toString(), ((EdgeObservable) o).getFrom().getReference().toString(), ((EdgeObservable) o).getTo().getReference().toString());
            } else {
                Logger.getLogger(GraphObserverPeerProcess.class.getName()).log(Level.WARNING, "This kind of AbstractObservable object could not be display with this viewer.");
            }
    }

    /**
     * Only vertices are removed from the curve model, since only vertices are added to it.
     */
    public void removeObservableFromView(AbstractObservable o) {
            if (o instanceof VerticeObservable) {
                GraphViewerService.getInstance().removeVertice(o.toString());
                StabCurveViewerService.getInstance().removeFromModel((VerticeObservable)o);
            } else if (o instanceof EdgeObservable) {
                GraphViewerService.getInstance().removeEdge(o.toString());
            } else {
                Logger.getLogger(GraphObserverPeerProcess.class.getName()).log(Level.WARNING, "This kind of AbstractObservable object could not be display with this viewer.");
            }
    }

    public void setObservableAsNodeHost(VerticeObservable o) {
        GraphViewerService.getInstance().colorVertice(o.toString(), "grey");
    }
    
    /**
     * Stable shares grey with node hosts; the addToModel call is what puts the vertex into the
     * curve view.
     */
    public void setObservableAsStable(VerticeObservable o) {
        GraphViewerService.getInstance().colorVertice(o.toString(), "grey");
        StabCurveViewerService.getInstance().addToModel(o);
    }
    
    public void setObservableAsUnstable(VerticeObservable o) {
        GraphViewerService.getInstance().colorVertice(o.toString(), "black");
        StabCurveViewerService.getInstance().addToModel(o);
    }

    public void setObservableAsHostBy(EdgeObservable o) {
        GraphViewerService.getInstance().colorEdge(o.toString(), "grey");
    }

    public void setObservableAsNode(VerticeObservable o) {
        GraphViewerService.getInstance().colorVertice(o.toString(), "red");
    }

    /**
     * "square" is the shape passed for the GROWUP state.
     */
    public void setObservableAsResized(VerticeObservable o) {
        GraphViewerService.getInstance().resizeVertice(o.toString(), "square");
    }

    public void setObservableAsOrange(VerticeObservable o) {
        GraphViewerService.getInstance().colorVertice(o.toString(), "orange");
    }

    public void setObservableAsPjScheduler(VerticeObservable o) {
            GraphViewerService.getInstance().colorVertice(o.toString(), "blue");
    }

    /**
     * Uj schedulers share orange with the COLORORANGE state.
     */
    public void setObservableAsUjScheduler(VerticeObservable o) {
            GraphViewerService.getInstance().colorVertice(o.toString(), "orange");
    }

    public void setObservableAsNodeToNode(EdgeObservable o) {
        GraphViewerService.getInstance().colorEdge(o.toString(), "red");
    }

    /**
     * Scheduler edges take the colour of the matching scheduler vertex: blue for Pj, orange for
     * Uj.
     */
    public void setObservableAsPjSchedToNode(EdgeObservable o) {
        GraphViewerService.getInstance().colorEdge(o.toString(), "blue");
    }

    public void setObservableAsUjSchedToNode(EdgeObservable o) {
        GraphViewerService.getInstance().colorEdge(o.toString(), "orange");
    }
}
