/*
 * Makes the receiving peer load a new ObservablePeerProcess built with the sender peer; no
 * response is set.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;

public class addObserverMessage extends AbstractPeerMessage implements IPeerMessage {
    
    public void processMessage() {
        localPeer.loadProcess(new ObservablePeerProcess(senderPeer));
    }

    public void preprocess() {
    }
    
}
