/*
 * Asks a peer, acting as node hoster, for its node with key k and sends that node back as the
 * response. If the peer throws NotYetReferencedAgentSbamException, the exception is logged as a
 * warning and returned in its place. Callers must therefore check the response type.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.NotYetReferencedAgentSbamException;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GetNodeMessage extends AbstractPeerMessage implements IPeerMessage {

    String k;

    public GetNodeMessage(String k) {
        this.k = k;
    }

    @Override
    public void processMessage() {
        try {
            response = ((INodeHoster) localPeer).getNode(k);
        } catch (NotYetReferencedAgentSbamException ex) {
            Logger.getLogger(GetNodeMessage.class.getName()).log(Level.WARNING, ex.getMessage(), ex);
            response = ex;
        }
    } // processMessage()

    @Override
    public void preprocess() {
    }
}
