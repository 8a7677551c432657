/*
 * Makes the receiving peer send the wrapped message synchronously to that message's receiver and
 * relays the answer as this message's response.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.SbamException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SendSyncMsgMessage extends AbstractPeerMessage implements IPeerMessage {

    IPeerMessage msg;

    public SendSyncMsgMessage(IPeerMessage msg) {
        this.msg = msg;
    }

    public void processMessage() {
        try {
            // If sending throws SbamException, the error is logged and returned as the response in
            // place of an answer.
            response = localPeer.sendSyncMessage(msg.getReceiverPeer(), msg);
        } catch (SbamException ex) {
            Logger.getLogger(SendSyncMsgMessage.class.getName()).log(Level.SEVERE, null, ex);
            response = ex;
        }
    }

    public void preprocess() {
    }

}
