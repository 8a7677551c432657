/*
 * When processed, tells the local peer to crash; it carries no data and is tagged UnAckedMessage.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;

public class CrashPeerMessage extends AbstractPeerMessage implements IPeerMessage, UnAckedMessage {

    public CrashPeerMessage() {
    }

    public void processMessage() {
        localPeer.crash();
    }

    public void preprocess() {
    }

}
