/*
 * Asks the receiving peer to give one of its hosted node agents, found by UUID and cast to
 * LocalNode, a child through addChildOneShot. The carried reference is first turned into a proxy
 * node bound to this peer by FactoryNode. No response is set.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.FactoryNode;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddChildOneShotMessage extends AbstractPeerMessage implements IPeerMessage {

    static final transient Logger logger = LoggerFactory.getLogger(AddChildOneShotMessage.class);
    INodeRef p;
    UUID uuid;

    public AddChildOneShotMessage(INodeRef p, UUID uuid) {
        this.p = p;
        this.uuid = uuid;
    } // AddChildOneShotMessage(INodeRef, UUID)

    @Override
    public void processMessage() {
        try {
            ((LocalNode) ((IAgentHoster) localPeer).getLocalAgent(uuid)).addChildOneShot(FactoryNode.createProxyNodeFromINodeRef(p, localPeer));
        } catch (UnreferencedAgentSbamException ex) {
            // An unresolved UUID is logged as a warning, and the child is dropped without any
            // reply.
            logger.warn(ex.getMessage());
        }
    } // processMessage()

    @Override
    public void preprocess() {
    }
} // AddChildOneShotMessage
