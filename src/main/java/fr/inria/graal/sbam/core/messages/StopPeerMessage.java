/*
 * Stops the receiving peer when processed; it carries no data and is tagged UnAckedMessage.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;

public class StopPeerMessage extends AbstractPeerMessage implements IPeerMessage, UnAckedMessage {

    public StopPeerMessage() {
    }

    public void processMessage() {
        localPeer.stop();
    }

    public void preprocess() {
    }

}
