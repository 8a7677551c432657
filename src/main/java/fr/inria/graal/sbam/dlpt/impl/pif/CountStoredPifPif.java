/*
 * Sums how many pifs are stored across the nodes reached: each node counts the entries of its own
 * store, and reduce adds each child's total to this one. A timeout only logs, so a timed-out
 * subtree adds nothing to the sum.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.core.api.IAgentMessage;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.messages.PropagatePifMessage;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debugging Pif that make the sum of the number of stored pif for a node.
 *
 */
public class CountStoredPifPif extends AbstractPif {

    private static final transient Logger logger = LoggerFactory.getLogger(CountStoredPifPif.class);

    public CountStoredPifPif(INodeRef agentInit) {
        super(CountStoredPifPif.class, agentInit);
        this.COLLABORATIVE = false;

    }

    @Override
    public void reduce(PropagatePifMessage m, boolean count) {
        super.reduce(m, count);

        if (m.getPif().response != null) {
            if (response != null) {

                // Example: a local 4 plus a child's 2 gives 6; a child without an answer is
                // skipped.
                response = (Integer) response + (Integer) m.getPif().response;
            } else {
                response = (Integer) m.getPif().response;
                
            }
        }
    }

    @Override
    public void timeout(IAgentMessage m) {
        logger.error("Timout for message:\n" + m);

    }

    @Override
    public void performLocalTreatment() {

        Integer resp = 0;
        // go over all the type of pif in order to count them all
        for (Iterator<Class<? extends AbstractPif<?>>> it = ownedBy.getPifs().keySet().iterator(); it.hasNext();) {
            Class<? extends AbstractPif<?>> object = it.next();
            resp += ((LocalNode.ListOfAbstractPifContainer) ownedBy.getPifs().get(object)).list.size();


        }
        response = resp;

     
    }
}
