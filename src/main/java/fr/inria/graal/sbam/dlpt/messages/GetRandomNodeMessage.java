/*
 * Asks a peer, acting as node hoster, for one of its local nodes picked by getRandomLocalNode and
 * returns it as the response. The message carries no data.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;

public class GetRandomNodeMessage extends AbstractPeerMessage implements IPeerMessage {


    @Override
    public void processMessage() {
        response = ((INodeHoster) localPeer).getRandomLocalNode();
    } // processMessage()

    @Override
    public void preprocess() {
    }
}
