/*
 * Writes a three-line log for peer Ibis_0 into target/logviewer, replays it through
 * LogViewer.main, and checks that the shared GraphViewerService graph now holds the vertex Ibis_0
 * and the edge node-1§Ibis_0.
 */
package fr.inria.graal.sbam.core.services;

import static org.junit.Assert.assertNotNull;

import evlalix.LogViewer;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Test;

/**
 * LogViewer replays a per-peer log into the graph window: a peer, a node, and the edge between.
 */
public class LogViewerTest {

    @Test(timeout = 60000)
    public void replayedEventsReachTheGraph() throws Exception {
        File dir = new File("target/logviewer");
        dir.mkdirs();
        // Each line holds a leading counter, UP, the observable id, the observable class and the
        // method to call, separated by |. The two vertex lines fill the id in through the format.
        String v = "|UP|%s|fr.inria.graal.sbam.core.observation.VerticeObservable|addObservableToView";
        // The log file is named after the peer, and the folder is passed with a trailing slash.
        try (PrintWriter log = new PrintWriter(new File(dir, "Ibis_0.log"))) {
            log.println(1 + String.format(v, "Ibis_0"));
            log.println(2 + String.format(v, "node-1"));
            log.println("3|UP|node-1§Ibis_0|fr.inria.graal.sbam.core.observation.EdgeObservable|addObservableToView");
        }
        LogViewer.main(new String[]{dir.getPath() + "/"});
        assertNotNull(GraphViewerService.getInstance().g.getNode("Ibis_0"));
        assertNotNull(GraphViewerService.getInstance().g.getEdge("node-1§Ibis_0"));
    }
}
