/*
 * Asks the receiving peer to add a child reference to one of its hosted node agents, which it
 * finds by UUID and casts to LocalNode. The reference is passed on as it came. No response is set,
 * so the sender learns nothing of the result.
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

public class AddChildMessage extends AbstractPeerMessage implements IPeerMessage {

    static final transient Logger logger = LoggerFactory.getLogger(AddChildMessage.class);
    INodeRef p;
    UUID uuid;

    public AddChildMessage(INodeRef p, UUID uuid) {
        this.p = p;
        this.uuid = uuid;
    } // AddChildMessage(INodeRef, UUID)

    @Override
    public void processMessage() {
        try {
            ((LocalNode) ((IAgentHoster) localPeer).getLocalAgent(uuid)).addChild(p);
        } catch (UnreferencedAgentSbamException ex) {
            // An unknown UUID only logs a warning; the child is not added and nothing goes back.
            logger.warn(ex.getMessage());
        }
    } // processMessage()

    @Override
    public void preprocess() {
    }
} // AddChildMessage
