/*
 * Boolean pif: the local step answers true, a timeout logs and answers false, and reduce ANDs each
 * child's answer into this one.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.core.api.IAgentMessage;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.messages.PropagatePifMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BasicPif<P extends AbstractPif<P>> extends AbstractPif {

    public BasicPif(Class pifClass, INodeRef agentInit) {
        super(pifClass, agentInit);
    }

    private static final transient Logger logger = LoggerFactory.getLogger(BasicPif.class);

    @Override
    public void reduce(PropagatePifMessage m, boolean count) {
        super.reduce(m, count);

        // A child with no answer is skipped, and the first answer is taken as it is. For example,
        // null then true gives true, and true then false gives false.
        if (m.getPif().response != null) {
            if (response != null) {
                response = (Boolean) response && (Boolean) m.getPif().response;
            } else {
                response = (Boolean) m.getPif().response;
            }
        }
    }

    @Override
    public void timeout(IAgentMessage m) {
        logger.error("Timout for message: " + m);
        this.response = false;
    }

    @Override
    public void performLocalTreatment() {
        this.response = true;
    }
}
