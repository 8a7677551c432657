/*
 * Asks the receiving peer to pick random peers, passing a size and a set of peer groups, and
 * returns its result as the response.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.api.IPeerProcess;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.FactoryPeer;

public class GetRandomPeerMessage extends AbstractPeerMessage implements IPeerMessage {

    Class<? extends IPeerProcess> p;
    int size;
    FactoryPeer.PEERGROUP[] peergroups;

    /**
     * Both values are passed unchanged to getRandomPeer on the receiving side.
     */
    public GetRandomPeerMessage(int size , FactoryPeer.PEERGROUP[] peergroups) {
        this.size=size;
        this.peergroups=peergroups;
    }

    public void processMessage() {
        response = localPeer.getRandomPeer(size,peergroups) ;
    }

    public void preprocess() {
    }

}
