package fr.inria.graal.sbam.core.services;

import java.util.HashMap;
import java.util.Map;

import org.graphstream.graph.Edge;
import org.graphstream.graph.Graph;
import org.graphstream.graph.Node;
import org.graphstream.graph.implementations.MultiGraph;

/**
 * Utility class to graphicaly present graphs with graphstream
 * 
 */
public class GraphViewerService {

    Graph g;
    private static GraphViewerService INSTANCE;
    // couleurs possibles
    String[] colors = {"black", "blue", "orange", "red", "green", "grey"};
    final String linColors;
    // dictionnaire des couleurs vers un réel dans [0,1]
    final Map<String, Double> dictColors = new HashMap<String, Double>();
    protected final String styleSheet;

    public static final synchronized GraphViewerService getInstance() {
        if (GraphViewerService.INSTANCE == null) {
            GraphViewerService.INSTANCE = new GraphViewerService();
        }

        return GraphViewerService.INSTANCE;
    }

    /**
     * Builds the {@link GraphViewerService}.
     */
    public GraphViewerService() {
        StringBuilder sb = new StringBuilder();
        // Un premier champ avec le noir
        // (sinon les sommets n'ont pas de couleur...)
        sb.append(colors[0]);
        // Black maps to 0.0 and the rest spread evenly up to 1.0; with 6 colors, blue is 0.2,
        // orange 0.4, red 0.6, green 0.8, grey 1.0.
        dictColors.put(colors[0], 0.0);

        for (int i = 1; i < colors.length; i++) {
            dictColors.put(colors[i], new Double(i) / new Double(colors.length - 1));
            sb.append(",").append(colors[i]);
        }

        // Comma-separated palette, e.g. "black,blue,orange,red,green,grey"; dyn-plain fill picks a
        // point along it from the ui.color value in [0,1].
        linColors = sb.toString();

        styleSheet = "node {"
                + "       fill-mode: dyn-plain;" + "       fill-color: " + linColors + ";" + "}"
                + "node.square {" + "       size: 15px, 15px;" + "}" + "edge {"
                + "       fill-mode: dyn-plain;" + "       fill-color: " + linColors + ";"
                + "       arrow-shape: arrow;" + "       arrow-size: 5;"
                + "}";

        // Opening a window here means every getInstance call that first builds the viewer also
        // shows it on screen.
        g = new MultiGraph("VIEW", false, true);
        g.addAttribute("ui.stylesheet", styleSheet);
        g.display();
    }

    /**
     * Adds a vertice.
     * 
     * @param s
     *            the vertice to add
     */
    public void addVertice(String s) {
        Node n = g.addNode(s);

        // The label keeps only the text before the first '_' or ',' and appends ')'; adding an id
        // that already exists raises a graphstream error.
        n.changeAttribute("ui.label", s.split("_|,")[0] + ")");
    }

    /**
     * Adds a vertice.
     * 
     * @param s
     *            vertice
     * @param labelName
     *            label of vertice
     */
    public void addVertice(String s, String labelName) {
        Node n = g.addNode(s);
        n.changeAttribute("ui.label", labelName);
    }

    /**
     * Removes a vertice from graph.
     * 
     * @param s
     *            vertice indice
     */
    public void removeVertice(String s) {
        g.removeNode(s);
    }

    /**
     * Adds an edge to graph.
     * 
     * @param e
     *            edge name
     * @param f
     *            vertice name 1
     * @param t
     *            vertice name 2
     */
    public void addEdge(String e, String f, String t) {
        // Edges are always directed, so the f to t order sets the arrow direction.
        g.addEdge(e, f, t, true);
    }

    /**
     * Removes an edge from graph.
     * 
     * @param e
     *            edge name
     */
    public void removeEdge(String e) {
        g.removeEdge(e);
    }

    /**
     * Changes size of nodes.
     * 
     * @param s
     *            vertice name
     * @param shape
     *            the size of node
     */
    public void resizeVertice(String s, String shape) {
        Node n = g.getNode(s);
        // The shape argument is ignored; every call applies the fixed 15px square class from the
        // stylesheet.
        n.setAttribute("ui.class", "square");
    }

    /**
     * Changes vertice color.
     * 
     * @param s
     *            vertice name
     * @param color
     *            vertice color
     */
    public void colorVertice(String s, String color) {
        // Unknown names are skipped silently; a color not in dictColors stores a null ui.color.
        Node n = g.getNode(s);
        if (n != null) {
            n.setAttribute("ui.color", dictColors.get(color));
        }
    }

    /**
     * Changes edge color.
     * 
     * @param s
     *            edge name
     * @param color
     *            color
     */
    public void colorEdge(String s, String color) {
        Edge e = g.getEdge(s);
        if (e != null) {
            e.setAttribute("ui.color", dictColors.get(color));
        }
    }
}
