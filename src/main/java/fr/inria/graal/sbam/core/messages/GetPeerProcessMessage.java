/*
 * Asks the receiving peer for its process of the given class and returns that process as the
 * response.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.api.IPeerProcess;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.SbamException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GetPeerProcessMessage extends AbstractPeerMessage implements IPeerMessage {

    Class<? extends IPeerProcess> p;

    public GetPeerProcessMessage(Class<? extends IPeerProcess> p) {
        this.p = p;
    }

    public void processMessage() {
        try {
            // If the lookup throws SbamException, it is logged at SEVERE and the exception becomes
            // the response, so callers must check the response type.
            response = localPeer.getPeerProcess(p);
        } catch (SbamException ex) {
            Logger.getLogger(GetPeerProcessMessage.class.getName()).log(Level.SEVERE, null, ex);
            response = ex;
        }
    }

    public void preprocess() {
    }

}
