/*
 * Asks a peer whether one of its hosted node agents, found by UUID, has the carried reference
 * among its children. childrenContains runs while the node's children-browsing lock is held, and
 * its result becomes the response.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.NoLongerReferencedAgentSbamException;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;

import java.util.UUID;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChildrenContainsMessage extends TimeoutableMessage implements IPeerMessage {

    static final transient Logger logger = LoggerFactory.getLogger(ChildrenContainsMessage.class);
    UUID uuid;
    INodeRef nodeRef;

    public ChildrenContainsMessage(UUID uuid, INodeRef nodeRef) {
        this.uuid = uuid;
        this.nodeRef = nodeRef;
    }

    @Override
    public void preprocess() {
    }

    @Override
    public void processMessage() {
        try {
            LocalNode localNode = (LocalNode)((IAgentHoster) localPeer).getLocalAgent(uuid);
            localNode.childrenBrowsingLock();
            response = localNode.childrenContains(nodeRef);
            localNode.childrenBrowsingUnlock();
        } catch (NoLongerReferencedAgentSbamException ex) {
            java.util.logging.Logger.getLogger(GetResourcesMessage.class.getName()).log(Level.FINEST, ex.getMessage(), ex);
            response = ex;
        } catch (UnreferencedAgentSbamException ex) {
            logger.warn(ex.getMessage());
            response = ex;
        }
    }
}
