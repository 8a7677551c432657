/*
 * Tells the receiving peer to load the carried process; no response is set.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.api.IPeerProcess;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;

public class LoadProcessMessage extends AbstractPeerMessage implements IPeerMessage {

    /**
     * This process travels with the message and is handed as is to loadProcess on arrival.
     */
    IPeerProcess peerProcess;
    
    public LoadProcessMessage(IPeerProcess peerProcess) {
        this.peerProcess = peerProcess;
    }

    public void processMessage() {
        localPeer.loadProcess(peerProcess);
        
    }

    public void preprocess() {
    }

}
