package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.dlpt.api.INode;

/**
 * Carries a node to host, but processing it always throws UnsupportedOperationException.
 */
public class HostThisNodeMessage extends AbstractPeerMessage implements IPeerMessage {

    INode n;

    public HostThisNodeMessage(INode n) {
        this.n = n;
    }

    @Override
    public void processMessage() {
        throw new UnsupportedOperationException("Not supported yet.");
    } // processMessage()

    @Override
    public void preprocess() {
    }


} // HostThisNodeMessage
