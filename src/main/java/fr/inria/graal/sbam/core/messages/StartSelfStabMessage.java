/*
 * Starts the self-stabilization process on the receiving peer, which must implement INodeHoster;
 * it carries no data and is tagged UnAckedMessage.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;

public class StartSelfStabMessage extends AbstractPeerMessage implements IPeerMessage, UnAckedMessage {

    public StartSelfStabMessage() {
    }

    public void processMessage() {
        ((INodeHoster) localPeer).startSelfStabilizationProcess();
    }

    public void preprocess() {
    }

}
