/*
 * Answers with the receiving peer's isReachable result; it extends TimeoutableMessage rather than
 * AbstractPeerMessage.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.dlpt.messages.TimeoutableMessage;

public class IsReachableMessage extends TimeoutableMessage implements IPeerMessage{

    public void processMessage() {
        response = localPeer.isReachable();
    }

    public void preprocess() {
    }
    
}
