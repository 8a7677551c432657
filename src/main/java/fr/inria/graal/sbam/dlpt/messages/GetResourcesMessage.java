/*
 * Asks a peer for the resources held by one of its hosted node agents, found by UUID and cast to
 * LocalNode. The result of getResources is the response. If the lookup fails, the exception
 * becomes the response instead.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.NoLongerReferencedAgentSbamException;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;

import java.util.UUID;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetResourcesMessage extends TimeoutableMessage implements IPeerMessage {

    static final transient Logger logger = LoggerFactory.getLogger(GetResourcesMessage.class);
    UUID uuid;

    public GetResourcesMessage(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public void preprocess() {
    }

    @Override
    public void processMessage() {
        try {
            response = ((LocalNode)((IAgentHoster) localPeer).getLocalAgent(uuid)).getResources();
        } catch(NoLongerReferencedAgentSbamException ex) {
            java.util.logging.Logger.getLogger(GetResourcesMessage.class.getName()).log(Level.FINEST, ex.getMessage(), ex);
            response = ex;
        } catch(UnreferencedAgentSbamException ex) {
            logger.warn(ex.getMessage());
            response = ex;
        }
    }
}
