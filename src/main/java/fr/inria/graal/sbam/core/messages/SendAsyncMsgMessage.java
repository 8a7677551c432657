/*
 * Makes the receiving peer send the wrapped message asynchronously and sets no response.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;

public class SendAsyncMsgMessage extends AbstractPeerMessage implements IPeerMessage {

    IPeerMessage msg;
    boolean needTowaitAResponse;

    public SendAsyncMsgMessage(IPeerMessage msg, boolean needTowaitAResponse) {
        this.msg = msg;
        this.needTowaitAResponse = needTowaitAResponse;
    }

    public void processMessage() {
        // The destination is taken from the inner message's receiver, not from this wrapper's.
        localPeer.sendAsyncMessage(msg.getReceiverPeer(), msg);
    }

    public void preprocess() {
    }

}
