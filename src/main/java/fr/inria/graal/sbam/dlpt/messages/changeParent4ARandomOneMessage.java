/*
 * A peer message with no fields of its own, carrying nothing beyond what AbstractPeerMessage
 * holds; its preprocess step does nothing.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;

public class changeParent4ARandomOneMessage extends AbstractPeerMessage implements IPeerMessage {

    @Override
    public void processMessage() {
        throw new UnsupportedOperationException("Not supported yet.");
    }  

    @Override
    public void preprocess() {
    }
}
