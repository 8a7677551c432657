/*
 * Writes a tree of nodes to data/out.dot as a Graphviz digraph. The first getInstance call opens
 * and overwrites the file and writes the header, dump appends parent -> child edges recursively,
 * and close writes the closing brace. Because the single writer is never reopened, all dump calls
 * must come before the one close call.
 */
package fr.inria.graal.sbam.core.services;

import fr.inria.graal.sbam.core.impl.BadDistantOperationSbamException;
import fr.inria.graal.sbam.core.impl.TimeOutSbamException;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeRef;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DLPTVizService {

    private static DLPTVizService INSTANCE = null;
    private BufferedWriter bw = null;

    private DLPTVizService() {
        try {
            bw = new BufferedWriter(new FileWriter(new File("data/out.dot")));
            bw.write("digraph DLPT{\n");
        } catch (IOException ex) {
            Logger.getLogger(DLPTVizService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static final synchronized DLPTVizService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DLPTVizService();
        }
        return INSTANCE;
    }

    /**
     * Depth-first walk in which each edge is written before the child's own subtree. An exception
     * is caught in the call where it is thrown. It stops only that node's remaining children, and
     * edges already written stay in the file.
     */
    public void dump(INode n) {
        try {
            for (INodeRef c : n.getChildren()) {
                // Both labels are quoted toString values with a trailing space inside the quotes.
                // A node appearing in several edges is the same Graphviz vertex only while its
                // toString stays the same.
                bw.write("\"" + n.toString() + " \" -> \"" + c.toString() + " \"\n");
                dump((INode) c);
            }
        } catch (BadDistantOperationSbamException ex) {
            Logger.getLogger(DLPTVizService.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeOutSbamException ex) {
            Logger.getLogger(DLPTVizService.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(DLPTVizService.class.getName()).log(Level.SEVERE, null, ex);
        }


    }

    public void close() {
        try {
            bw.write("}\n");
            bw.close();
        } catch (IOException ex) {
            Logger.getLogger(DLPTVizService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
