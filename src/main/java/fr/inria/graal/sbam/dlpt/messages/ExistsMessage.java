/*
 * Checks whether a peer hosts a node agent with a given UUID. A successful lookup answers true,
 * while a failed lookup sends back the exception instead. The sender therefore gets either true or
 * an exception, never false.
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

public class ExistsMessage extends TimeoutableMessage implements IPeerMessage {

    static final transient Logger logger = LoggerFactory.getLogger(ExistsMessage.class);
    UUID uuid;

    public ExistsMessage(UUID uuid) {
        this.uuid = uuid;
    } //  ExistsMessage(UUID)


    @Override
    public void preprocess() {
    } //  preprocess()

    @Override
    public void processMessage() {
        try {
            LocalNode localNode = (LocalNode)((IAgentHoster) localPeer).getLocalAgent(uuid);
            // This line is reached only when the lookup succeeded, so true means the UUID resolves
            // to an agent on this peer.
            response = true;
        } catch(NoLongerReferencedAgentSbamException ex) {
            // A no-longer-referenced agent is logged only at FINEST, but it is still returned to
            // the sender.
            java.util.logging.Logger.getLogger(GetResourcesMessage.class.getName()).log(Level.FINEST, ex.getMessage(), ex);
            response = ex;
        } catch(UnreferencedAgentSbamException ex) {
            logger.warn(ex.getMessage());
            response = ex;
        } // try-catch checking all is on and in
    } //  processMessage()

} // ExistsMessage
