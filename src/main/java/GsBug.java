/*
 * Opens a GraphStream viewer on a non-strict, auto-creating multigraph, adds nodes FOO and BAR
 * with labels, and styles them from the stylesheet below: FOO through the red class, BAR through
 * its ui.color value.
 */
import org.graphstream.graph.Node;
import org.graphstream.graph.implementations.MultiGraph;

public class GsBug {

	public static void main(String args[]) {
		MultiGraph graph = new MultiGraph("VIEW", false, true);	
		graph.addAttribute("ui.stylesheet", styleSheet);
		graph.display();
		
		Node n1 = graph.addNode("FOO");
		n1.changeAttribute("ui.label", "FOO");
		
		Node n2 = graph.addNode("BAR");
		n2.changeAttribute("ui.label", "BAR");
		
		Node n3 = graph.getNode("FOO");
		n3.setAttribute("ui.class","red");
		
		Node n4 = graph.getNode("BAR");
		// With dyn-plain fill, ui.color 1.0 selects the last colour of the blue-to-green range, so
		// BAR is drawn green.
		n4.setAttribute("ui.color", 1.0);
		
	}
	
	protected static String styleSheet =
			"node {"
			+ "       fill-mode: dyn-plain;"
			+ "       fill-color: blue, green;"
			+ "}"
			+ "node.red {"
			+ "       fill-color: red;"
			+ "}";

}
