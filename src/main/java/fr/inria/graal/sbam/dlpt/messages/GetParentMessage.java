/*
 * Asks a peer for the parent of one of its hosted node agents, found by UUID and cast to
 * LocalNode; the result of getParent is the response.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetParentMessage extends AbstractPeerMessage implements IPeerMessage {

    static final transient Logger logger = LoggerFactory.getLogger(GetParentMessage.class);
    UUID uuid;

    public GetParentMessage(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public void preprocess() {
    }

    @Override
    public void processMessage() {
        try {
            response = ((LocalNode)((IAgentHoster) localPeer).getLocalAgent(uuid)).getParent();
        } catch (UnreferencedAgentSbamException ex) {
            logger.warn(ex.getMessage());
            response = ex;
        }
    }
}
