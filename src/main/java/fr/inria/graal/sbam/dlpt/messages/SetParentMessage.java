/*
 * A peer message that, on arrival, finds a hosted agent by UUID on the receiving peer and sets
 * that agent's parent to the carried node reference. An unknown UUID is logged as a warning and
 * the message is dropped.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetParentMessage extends AbstractPeerMessage implements IPeerMessage {

    static final transient Logger logger = LoggerFactory.getLogger(SetParentMessage.class);
    INodeRef p;
    UUID uuid;

    public SetParentMessage(INodeRef p, UUID uuid) {
        this.p = p;
        this.uuid = uuid;
    }

    @Override
    public void processMessage() {
        // The casts assume the receiving peer is an IAgentHoster and the agent under uuid is a
        // LocalNode; otherwise a ClassCastException escapes, since only
        // UnreferencedAgentSbamException is caught.
        try {
            ((LocalNode) ((IAgentHoster) localPeer).getLocalAgent(uuid)).setParent(p);
        } catch (UnreferencedAgentSbamException ex) {
            //no agent for this uuid
            logger.warn(ex.getMessage());
        }
    }  

    @Override
    public void preprocess() {
    }
}
