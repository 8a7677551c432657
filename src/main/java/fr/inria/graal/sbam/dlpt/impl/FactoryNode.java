/*
 * Creates DLPT nodes in one of two ways: in place, reusing a node already hosted under the same
 * key, or remotely, by asking a node-hosting peer to build one and return its reference. It also
 * wraps node references in proxy nodes. The static synchronized methods share the lock on this
 * class, so lookup-or-create and locked proxy creation do not interleave.
 */
package fr.inria.graal.sbam.dlpt.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.SbamException;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.messages.CreateLocalNodeMessage;

import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FactoryNode {

    static final transient Logger logger = LoggerFactory.getLogger(FactoryNode.class);

    public static synchronized LocalNode createOrGetLocalNode(String computeKey, INodeRef parent, INodeHoster localPeer, boolean autoSetInitialized) {
        if (localPeer == null) {
            java.util.logging.Logger.getLogger(FactoryNode.class.getName()).log(Level.WARNING, "localPeer is null!");
        }
        LocalNode n = null;
        
        //if not root and if local peer already running a work.
        if (!computeKey.equals("") && localPeer != null) {
            try {
                // A lookup that throws UnreferencedAgentSbamException leaves n null, so a new node
                // is created below.
                n = (LocalNode) localPeer.getNode(computeKey);
            } catch (UnreferencedAgentSbamException ex) {
            }
        }
        if (n != null) {
            return n;

        }
        // The node is built even when localPeer is null, after the warning above.
        n = new LocalNode(computeKey, (IPeer) localPeer, parent);
        if (autoSetInitialized) {
            n.setInitialized();
        }
        return n;
    }

    public static LocalNode createOrGetInitializedLocalNode(String computeKey, INodeRef parent, INodeHoster localPeer) {
        return createOrGetLocalNode(computeKey, parent, localPeer, true);
    }

    public static INodeRef create(String computeKey, INodeRef parent, IPeer localPeer, boolean autoSetInitialized) {
        // The hosting peer is picked at random from the NODEHOSTER group.
        IPeerRef nodeHoster = localPeer.getRandomPeer(new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.NODEHOSTER});
        return create(computeKey, parent, localPeer, autoSetInitialized, nodeHoster);
    }

    public static INodeRef create(String computeKey, INodeRef parent, IPeer localPeer, boolean autoSetInitialized, IPeerRef nodeHoster) {

        if (localPeer != null) {
            try {
                // Blocks for the hoster's reply; a messaging error or a reply that is not an
                // INodeRef is logged and gives null.
                return (INodeRef) localPeer.sendSyncMessage(nodeHoster, new CreateLocalNodeMessage(computeKey, parent, autoSetInitialized));
            } catch (SbamException ex) {
                java.util.logging.Logger.getLogger(FactoryNode.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            } catch (ClassCastException ex) {
                java.util.logging.Logger.getLogger(FactoryNode.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
        } else {
            java.util.logging.Logger.getLogger(FactoryNode.class.getName()).log(Level.WARNING, "Creation of a LocalNode because localPeer {0}.", localPeer);
            // Without a peer, the node is made here and is always initialized, whatever
            // autoSetInitialized says.
            return createOrGetLocalNode(computeKey, parent, null, true);
        }
    }

    public static ProxyNode createProxyNodeFromINodeRef(INodeRef n, IPeer localPeer) {
        ProxyNode pn = null;
        if (n != null) {
            // The proxy copies key, host and UUID from the reference; a null reference gives a
            // proxy with all three null.
            pn = new ProxyNode(n.getKey(), n.getHost(), n.getUuid(), localPeer);
        } else {
            pn = new ProxyNode(null, null, null, localPeer);
        }
        return pn;
    }

    public static synchronized ProxyNode createLockedProxyNodeFromINodeRef(INodeRef n, IPeer localPeer) {
        ProxyNode pn = createProxyNodeFromINodeRef(n, localPeer);
        pn.proxyAccessLock();
        return pn;
    }

    public static synchronized ProxyNode createEmptyLockedProxyNode(String computeKey, IPeer localPeer) {
        ProxyNode pn = new ProxyNode(computeKey, null, null, localPeer);
        pn.proxyAccessLock();
        return pn;
    }
}
