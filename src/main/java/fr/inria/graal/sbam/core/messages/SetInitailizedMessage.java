/*
 * Marks the agent with the given UUID on the receiving peer as initialized by calling
 * setInitialized on it.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetInitailizedMessage extends AbstractPeerMessage implements IPeerMessage {

    static final transient Logger logger = LoggerFactory.getLogger(SetInitailizedMessage.class);
    UUID uuid;

    public SetInitailizedMessage(UUID uuid) {
        this.uuid = uuid;
    }

    public void processMessage() {
        // The receiving peer must implement IAgentHoster. An unknown UUID only produces a warning
        // and no response is set, so the sender gets no sign of the failure.
        try {
            ((IAgentHoster) localPeer).getLocalAgent(uuid).setInitialized();
        } catch (UnreferencedAgentSbamException ex) {
            logger.warn(ex.getMessage());
        }
    }

    public void preprocess() {
    }

}
