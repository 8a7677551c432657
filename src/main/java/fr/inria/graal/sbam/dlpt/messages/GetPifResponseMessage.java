package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.impl.AbstractAgentMessage;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.impl.pif.AbstractPif;

import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Should be sent to a localnode, we wait to receive its propagate pif message m, then 
 * we wait until this propagate pif message is completed (it got a pif fullfiled)
 * and return the pif.
 */
public class GetPifResponseMessage<P extends AbstractPif<P>> extends AbstractAgentMessage {

    /**
     * m is the propagate message whose completion is awaited. pif is filled only after
     * processMessage returns.
     */
    static final transient Logger logger = LoggerFactory.getLogger(GetPifResponseMessage.class);
    private PropagatePifMessage<P> m;
    private P pif;

    public GetPifResponseMessage(IAgentRef senderAgent, IAgentRef receiverAgent, PropagatePifMessage<P> m) {
        super(senderAgent, receiverAgent);
        this.m = m;
    }

    public PropagatePifMessage<P> getM() {
        return m;
    }

    public P getPif() {
        return pif;
    }

    @Override
    public void processMessage() {
        super.processMessage();
        
        // there is a receiverAgent : get the pif
        LocalNode localNode = LocalNode.class.cast(receiverAgent);
        // The container is obtained from the node for this particular m, so waiters and whoever
        // fills it are expected to share the same object.
        LocalNode.PifResponseContainer pifResponseContainer = localNode.getPifResponseContainer(m);
        
        // waiting the pifresponse : keep waiting until m != null
        synchronized(pifResponseContainer) {
	        while (pifResponseContainer.m == null) {
	        	try {
					// An interrupt is only logged and the wait resumes, so this blocks until m is
					// set, however long that takes.
					pifResponseContainer.wait();
				} catch (InterruptedException ex) {
					java.util.logging.Logger.getLogger(GetPifResponseMessage.class.getName()).log(Level.SEVERE, null, ex);
				}
	        }
        }
        
        pif = (P) pifResponseContainer.m.getPif();
    }
}
