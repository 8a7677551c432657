/*
 * Starts a SelfStabilizationProcess on the host of each node it reaches, unless the host reports
 * one already started. Like BasicPif, it answers true locally and false on timeout, and reduce
 * ANDs the children's answers into this one.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.core.api.IAgentMessage;
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.SelfStabilizationProcess;
import fr.inria.graal.sbam.dlpt.messages.PropagatePifMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartSelfStabProcPif<P extends AbstractPif<P>> extends AbstractPif {

    private static final transient Logger logger = LoggerFactory.getLogger(StartSelfStabProcPif.class);

    public StartSelfStabProcPif(INodeRef agentInit) {
        super(StartSelfStabProcPif.class, agentInit);
        this.COLLABORATIVE = false;

    }

    @Override
    public void performLocalTreatment() {

        // Locking the host makes the check and the load a single step for other code that also
        // locks the host. This keeps two nodes on the same host from both loading a process.
        synchronized (ownedBy.getHost()) {

            if (!((INodeHoster) ownedBy.getHost()).isSelfStabilizationProcessStarted()) {
                ((IPeer) this.ownedBy.getHost()).loadProcess(new SelfStabilizationProcess());
            }
        }
        // The answer is true whether the process was just loaded or was already running.
        this.response = true;

    }

    @Override
    public void timeout(IAgentMessage m) {
        logger.error("Timout for message: " + m);
        this.response = false;

    }

    @Override
    public void reduce(PropagatePifMessage m, boolean count) {
        super.reduce(m, count);
        if (m.getPif().response != null) {
            if (response != null) {
                response = (Boolean) response && (Boolean) m.getPif().response;
            } else {
                response = (Boolean) m.getPif().response;
            }
        }
    }
}
