/*
 * Asks the receiving peer to reset the timeout of a pending message, given by its UUID together
 * with the message; it is tagged UnAckedMessage.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;

import java.util.UUID;

public class ResetMessageTimeOutMessage extends AbstractPeerMessage implements IPeerMessage, UnAckedMessage {

    UUID msgUuid;
    IPeerMessage m;

    public ResetMessageTimeOutMessage(UUID msgUuid, IPeerMessage m) {
        this.msgUuid = msgUuid;
        this.m = m;
    }

    public void processMessage() {
        localPeer.resetMessageTimeOut(msgUuid, m);
    }

    public void preprocess() {
    }

}
