/*
 * Peer message that removes node reference p from the children of the node hosted on the receiving
 * peer under uuid. An unknown uuid is logged as a warning and nothing is removed.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeRef;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveChildMessage extends AbstractPeerMessage implements IPeerMessage {

    static final transient Logger logger = LoggerFactory.getLogger(RemoveChildMessage.class);
    INodeRef p;
    UUID uuid;

    public RemoveChildMessage(INodeRef _p, UUID _uuid) {
        p = _p;
        uuid = _uuid;
    }

    /********************************************************************
     * Process the message
     ********************************************************************/
    @Override
    public void processMessage() {
        // The receiving peer must be an AbstractLocalPeer and the agent found under uuid an INode,
        // otherwise the casts throw ClassCastException.
        try {
            ((INode)((AbstractLocalPeer)localPeer).getLocalAgent(uuid)).removeChild(p);
        } catch (UnreferencedAgentSbamException ex) {
            // Only the exception message is logged, without its stack trace.
            logger.warn(ex.getMessage());
        }
    }

    /********************************************************************
     * Preprocess the message
     ********************************************************************/
    @Override
    public void preprocess() {
        // nothing to do;
    }
}
