/*
 * Kills the agent with the given UUID on the receiving peer. The peer must implement IAgentHoster,
 * and the agent found must be a LocalNode.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KillAgentMessage extends AbstractPeerMessage implements IPeerMessage {

    static final transient Logger logger = LoggerFactory.getLogger(KillAgentMessage.class);
    UUID uuid;

    public KillAgentMessage(UUID uuid) {
        this.uuid = uuid;
    }

    public void processMessage() {
        try {
            ((LocalNode) ((IAgentHoster) localPeer).getLocalAgent(uuid)).kill();
        } catch (UnreferencedAgentSbamException ex) {
            // When the normal lookup fails, a second lookup is made through AbstractLocalPeer with
            // the extra true flag. Only if that also fails is a warning logged, and it uses the
            // first exception's message.
            try {
                LocalNode la = (LocalNode) ((AbstractLocalPeer) localPeer).getLocalAgent(uuid, true);
                
            } catch (UnreferencedAgentSbamException ex1) {
                logger.warn(ex.getMessage());
            }
        }
    }

    public void preprocess() {
    }

}
