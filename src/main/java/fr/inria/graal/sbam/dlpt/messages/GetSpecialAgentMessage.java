/*
 * Asks a peer for the special agent that getSpecialAgent returns for the carried string s, and
 * sends it back as the response. No node-hoster cast is needed, since getSpecialAgent is called on
 * localPeer directly. An ElectionSbamException takes the agent's place in the response.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.ElectionSbamException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GetSpecialAgentMessage extends AbstractPeerMessage implements IPeerMessage {

    String s;

    public GetSpecialAgentMessage(String s) {
        this.s = s;
    }


    @Override
    public void processMessage() {
        try {
            response = localPeer.getSpecialAgent(s);
        } catch (ElectionSbamException ex) {
            // An election failure is logged and sent back to the caller.
            Logger.getLogger(GetSpecialAgentMessage.class.getName()).log(Level.SEVERE, null, ex);
            response = ex;
        }
    } // processMessage()

    @Override
    public void preprocess() {
    }
} // GetSpecialAgentMessage
