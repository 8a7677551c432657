/*
 * Returns a snapshot of the children of one node agent on the receiving peer, found by UUID. The
 * children are copied into a new ArrayList while the node's children-browsing lock is held. The
 * response is therefore a separate list that later additions or removals on the node do not reach.
 * Lookup failures are returned as the response instead.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.NoLongerReferencedAgentSbamException;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;

import java.util.ArrayList;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetChildrenMessage extends TimeoutableMessage implements IPeerMessage {

    static final transient Logger logger = LoggerFactory.getLogger(GetChildrenMessage.class);
    UUID uuid;

    public GetChildrenMessage(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public void preprocess() {
    }

    @Override
    public void processMessage() {
        try {
            LocalNode localNode = (LocalNode)((IAgentHoster) localPeer).getLocalAgent(uuid);
            localNode.childrenBrowsingLock();
            response = new ArrayList<>(localNode.getChildren());
            localNode.childrenBrowsingUnlock();
        } catch (NoLongerReferencedAgentSbamException ex) {
            // Both kinds of lookup failure log a warning here.
            logger.warn(ex.getMessage());
            response = ex;
        } catch (UnreferencedAgentSbamException ex) {
            logger.warn(ex.getMessage());
            response = ex;
        }
    }
}
