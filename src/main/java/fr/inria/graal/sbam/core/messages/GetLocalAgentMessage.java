/*
 * Looks up an agent hosted by the receiving peer by its UUID and returns it as the response.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetLocalAgentMessage extends AbstractPeerMessage implements IPeerMessage {

    static final transient Logger logger = LoggerFactory.getLogger(GetLocalAgentMessage.class);
    UUID uuid;

    public GetLocalAgentMessage(UUID uuid) {
        this.uuid = uuid;
    }

    public void processMessage() {
        try {
            // The local peer must implement IAgentHoster or this cast fails. On an unknown UUID
            // the exception is logged as a warning and becomes the response itself, so callers
            // must check the response type.
            response = ((IAgentHoster) localPeer).getLocalAgent(uuid);
        } catch (UnreferencedAgentSbamException ex) {
            logger.warn(ex.getMessage());
            response = ex;
        }
    }

    public void preprocess() {
    }

}
