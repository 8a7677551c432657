/*
 * Applies observation records, given as string arrays, to the graph viewer service without needing
 * the observable objects. Index 2 of an array is the element key and index 3 a fully qualified
 * class name. Those are the positions of the key and class fields in a line written by
 * LogObserverPeerProcess. The class is loaded to tell vertices from edges, and an edge's end keys
 * are recovered by splitting its key on '§'. The colours used for node hosts, nodes, hosted-by
 * edges and node-to-node edges match those of GraphObserverPeerProcess.
 */
package fr.inria.graal.sbam.core.observation;

import fr.inria.graal.sbam.core.services.GraphViewerService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GraphObserverOff {
 

    public GraphObserverOff() {
    }
    public void stop() {
        
    }
    /**
     * An unknown class name is logged and nothing is drawn. Example: the key "a§b" gives from "a"
     * and to "b"; a key with no '§' makes tmpTab[1] throw ArrayIndexOutOfBoundsException.
     */
    public void addObservableToView(String[] args) {
        try {
            Class c = Class.forName(args[3]);
            if (VerticeObservable.class.isAssignableFrom(c)) {
                GraphViewerService.getInstance().addVertice(args[2]);
            } else if (EdgeObservable.class.isAssignableFrom(c)) {
                String[] tmpTab = args[2].split("§");
                String from = tmpTab[0];
                String to = tmpTab[1];
                GraphViewerService.getInstance().addEdge(args[2], from, to);
            } else {
                Logger.getLogger(GraphObserverOff.class.getName()).log(Level.WARNING, "This kind of AbstractObservable object could not be display with this viewer.");
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(GraphObserverOff.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Removal needs only the key, so edge keys are not split here.
     */
    public void removeObservableFromView(String[] args) {
        try {
            Class c = Class.forName(args[3]);
            if (VerticeObservable.class.isAssignableFrom(c)) {
                GraphViewerService.getInstance().removeVertice(args[2]);
            } else if (EdgeObservable.class.isAssignableFrom(c)) {
                GraphViewerService.getInstance().removeEdge(args[2]);
            } else {
                Logger.getLogger(GraphObserverOff.class.getName()).log(Level.WARNING, "This kind of AbstractObservable object could not be display with this viewer.");
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(GraphObserverOff.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The colour setters use args[2] without loading the class, so the caller must pass vertex
     * keys to the vertex methods and edge keys to the edge methods.
     */
    public void setObservableAsNodeHost(String[] args) {
        GraphViewerService.getInstance().colorVertice(args[2], "grey");
    }

    public void setObservableAsNode(String[] args) {
        GraphViewerService.getInstance().colorVertice(args[2], "red");
    }

    public void setObservableAsHostBy(String[] args) {
        GraphViewerService.getInstance().colorEdge(args[2], "grey");
    }

    public void setObservableAsNodeToNode(String[] args) {
        GraphViewerService.getInstance().colorEdge(args[2], "red");
    }

}
