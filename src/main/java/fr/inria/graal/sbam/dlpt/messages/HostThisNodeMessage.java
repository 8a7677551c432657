package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.dlpt.api.INode;

/**
 * Carries a node for the receiving peer to take over from its hoster.
 */
public class HostThisNodeMessage extends AbstractPeerMessage implements IPeerMessage {

    INode n;

    public HostThisNodeMessage(INode n) {
        this.n = n;
    }

    @Override
    public void processMessage() {
        ((AbstractLocalPeer) localPeer).hostThisNode(n);
    } // processMessage()

    @Override
    public void preprocess() {
    }


} // HostThisNodeMessage
