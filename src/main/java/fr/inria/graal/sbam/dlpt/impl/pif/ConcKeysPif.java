/*
 * Each node answers its own key, and reduce appends every child's answer after " - ". Keys a, b
 * and c thus merge into "a - b - c", in the order reduce is called.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.core.api.IAgentMessage;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.messages.PropagatePifMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debugging Pif that collect keys of nodes the pif virtually go through (keys
 * are concatenated).
 *
 */
public class ConcKeysPif extends AbstractPif {

    private static final transient Logger logger = LoggerFactory.getLogger(ConcKeysPif.class);

    public ConcKeysPif(INodeRef agentInit) {
        super(ConcKeysPif.class, agentInit);
        this.COLLABORATIVE = false;
    }

    @Override
    public synchronized void reduce(PropagatePifMessage m, boolean count) {
        super.reduce(m, count);
        // A child answer of null is appended as the text null, and timeout only logs and leaves
        // response as it was.
        response = (String) response + " - " + (String) m.getPif().response;
    }

    @Override
    public void timeout(IAgentMessage m) {
        logger.error("Timout for message:\n" + m);
    }

    @Override
    public void performLocalTreatment() {
        response = ownedBy.getKey();
    }
}
