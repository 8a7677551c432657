/*
 * Carries an acknowledgement: when processed, it hands the original message's UUID and the message
 * object to the local peer's ackMessage and sets no response.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;

import java.util.UUID;

public class AckPeerMessageMessage extends AbstractPeerMessage implements IPeerMessage, UnAckedMessage {
    UUID origMsgUuid;
    IPeerMessage m;
    public AckPeerMessageMessage(UUID msgUuid, IPeerMessage m) {
        origMsgUuid = msgUuid;
        this.m = m;
    }

    public void processMessage() {
        localPeer.ackMessage(origMsgUuid, m);

    }

    public void preprocess() {
    }

}
