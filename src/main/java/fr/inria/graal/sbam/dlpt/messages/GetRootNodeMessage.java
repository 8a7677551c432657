/*
 * Asks a peer, acting as node hoster, for the root node from getRootNode and sends it back as the
 * response. The response holds either that node or an ElectionSbamException, so a caller has to
 * test its type before using it.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.ElectionSbamException;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GetRootNodeMessage extends AbstractPeerMessage implements IPeerMessage {


    @Override
    public void processMessage() {
        try {
            response = ((INodeHoster) localPeer).getRootNode();
        } catch (ElectionSbamException ex) {
            // On election failure the error is logged and sent back to the caller.
            Logger.getLogger(GetRootNodeMessage.class.getName()).log(Level.SEVERE, null, ex);
            response = ex;
        }
    } // processMessage()

    @Override
    public void preprocess() {
    }
}
