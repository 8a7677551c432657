/*
 * Starts the receiving peer and logs at INFO before and after the start call; the second line
 * appears only if start returns without throwing.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StartPeerMessage extends AbstractPeerMessage implements IPeerMessage {

    public StartPeerMessage() {
    }

    public void processMessage() {
        Logger.getLogger(StartPeerMessage.class.getName()).log(Level.INFO, "Starting...");
        localPeer.start();
        Logger.getLogger(StartPeerMessage.class.getName()).log(Level.INFO, "Started.");
    }

    public void preprocess() {
    }

}
