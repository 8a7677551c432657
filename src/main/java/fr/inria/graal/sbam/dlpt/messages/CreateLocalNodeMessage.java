/*
 * Has the receiving peer, acting as node hoster, call FactoryNode.createOrGetLocalNode with the
 * carried key, parent and autoSetInitialized flag. Whatever that call returns is sent back as the
 * response. Nothing is done in preprocess, so all the work happens on the receiving side.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.FactoryNode;

public class CreateLocalNodeMessage extends AbstractPeerMessage implements IPeerMessage {

    String key;
    INodeRef parent;
    boolean autoSetInitialized;

    public CreateLocalNodeMessage(String key, INodeRef parent, boolean autoSetInitialized) {
        this.key = key;
        this.parent = parent;
        this.autoSetInitialized = autoSetInitialized;
    }

    @Override
    public void preprocess() {
    }

    @Override
    public void processMessage() {
        response = FactoryNode.createOrGetLocalNode(key, parent, (INodeHoster) localPeer, autoSetInitialized);
    }
} // CreateLocalNodeMessage
