/*
 * A peer message that carries a node reference n and a node hoster p, both set once in the
 * constructor; its preprocess step does nothing.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;
import fr.inria.graal.sbam.dlpt.api.INodeRef;

public class SendThisNodeToMessage extends AbstractPeerMessage implements IPeerMessage {

    INodeRef n;
    INodeHoster p;

    public SendThisNodeToMessage(INodeRef n, INodeHoster p) {
        this.n = n;
        this.p = p;
    }

    @Override
    public void processMessage() {
        throw new UnsupportedOperationException("Not supported yet.");
    }  

    @Override
    public void preprocess() {
    }
}
