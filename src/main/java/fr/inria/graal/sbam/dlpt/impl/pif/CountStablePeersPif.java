/*
 * Gathers, for each host peer, whether that peer is stable. The local step maps the string form of
 * the owning node's host to its isStable flag, reduce merges each child's map into this one, and a
 * timeout adds the message receiver as false. Keys come from the peers' toString, so nodes on the
 * same host share one entry and the last value merged wins.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.core.api.IAgentMessage;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.messages.PropagatePifMessage;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pif that collects, for each host peer, whether it is stable (timed out peers
 * are marked as not stable).
 *
 */
public class CountStablePeersPif<P extends AbstractPif<P>> extends AbstractPif {

    private static final transient Logger logger = LoggerFactory.getLogger(CountStablePeersPif.class);

    public CountStablePeersPif(INodeRef agentInit) {
        super(CountStablePeersPif.class, agentInit);
        this.COLLABORATIVE = false;
    }

    @Override
    public void reduce(PropagatePifMessage m, boolean count) {
        super.reduce(m, count);

        if (m.getPif().response != null) {
            if (response != null) {

                ((Map<String, Boolean>) response).putAll((Map<String, Boolean>) m.getPif().response);
            } else {
                // The child's map object itself becomes the response, so later merges write into
                // that map.
                response = (Map<String, Boolean>) m.getPif().response;

            }
        }

    }

    @Override
    public void timeout(IAgentMessage m) {
        Map<String, Boolean> resp = new HashMap<String, Boolean>();

        // Example: a receiver printed as p3, with response {p1=true}, gives {p1=true, p3=false}.
        resp.put(m.getReceiverPeer().toString(), false);
        if (response != null) {
            ((Map<String, Boolean>) response).putAll(resp);
        } else {
            response = resp;
        }

    }

    @Override
    public void performLocalTreatment() {
        response = new HashMap<String, Boolean>();
        ((Map<String, Boolean>) response).put(ownedBy.getHost().toString(), ((AbstractLocalPeer) ownedBy.getHost()).isStable());
    }
}
