/*
 * Asks the receiving peer for a random agent of the given reference class and returns it as the
 * response; the peer must implement IAgentHoster or the cast fails.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;

public class GetRandomAgentMessage extends AbstractPeerMessage implements IPeerMessage {

    Class<? extends IAgentRef> c;

    public GetRandomAgentMessage(Class<? extends IAgentRef> c) {
        this.c = c;
    }

    public void processMessage() {
        response =((IAgentHoster) localPeer).getRandomAgent(c);
    }

    public void preprocess() {
    }

}
