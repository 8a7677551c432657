/*
 * Processing always answers with the fixed string "Hello World!", so the reply content of a
 * synchronous round trip is known in advance.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;

/**
 * Message de test
 */
public class MySyncPeerMessage extends AbstractPeerMessage implements IPeerMessage {

    public void processMessage() {
        response = "Hello World!" ;
    }

    public void preprocess() {
    }
    
    
    @Override
    public String toString() {
        return "mySyncPeerMessage";
    }

}
