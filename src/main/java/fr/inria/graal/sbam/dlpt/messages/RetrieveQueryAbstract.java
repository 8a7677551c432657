/*
 * Moves a retrieval query one hop per processQuery call through the prefix tree of nodes. A node
 * whose key equals the searched key answers with its resources. A node whose key is not a prefix
 * of the searched key sends the query to its parent. Otherwise the query goes to the first child
 * whose key is a prefix of the searched key, or the answer is an empty list when no child
 * qualifies. Unlike insertion, it never changes the tree; it only locks the proxy it forwards to.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.services.Utils;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.impl.ProxyNode;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RetrieveQueryAbstract
 */
public abstract class RetrieveQueryAbstract extends AbstractSingleQuery {

    static final transient Logger logger = LoggerFactory.getLogger(RetrieveQueryAbstract.class);

    /**
     * Constructor
     *
     * @param senderAgent
     * @param receiverAgent
     * @param strKey
     */
    public RetrieveQueryAbstract(IAgentRef senderAgent, IAgentRef receiverAgent, String strKey) {
        super(senderAgent, receiverAgent, strKey);
    }

    /**
     * process the Query on a node
     *
     * @param localNode
     */
    @Override
    public void processQuery(LocalNode localNode) {
        // Check Labels
        if (localNode.getKey().equals(key)) {
            logger.trace("retrieve@" + localPeer + ",    check labels case 0... " + key + "==" + localNode.getKey());
            // We are looking for the current node
            response = localNode.getResources();
            return;
        }

        String gcp = Utils.computeGreatestCommonPrefix(localNode.getKey(), key);

        // For example, node "abc" with key "abx" gives gcp "ab", which is shorter than the node's
        // key, so the key can only be reached through the parent. The parent's proxy is locked
        // before forwarding.
        if (gcp.length() < localNode.getKey().length()) {
            logger.trace("retrieve@" + localPeer + ",    check labels case 1... " + key + " is over " + localNode.getKey());

            // The searched key comes over
            localNode.getParent().proxyAccessLock();
            localNode.forwardAgentMessage(this, localNode.getParent());
        } else {
            logger.trace("retrieve@" + localPeer + ",    check labels case 2... " + key + " is under " + localNode.getKey());

            // The searched key comes below
            localNode.childrenBrowsingLock();
            // Children are copied under the browsing lock and the lock is released at once, so the
            // scan below runs without holding it.
            ArrayList<INodeRef> copyChildren = new ArrayList<INodeRef>(localNode.getChildren());
            localNode.childrenBrowsingUnlock();

            logger.trace("retrieve@" + localPeer + ",    check labels case 2... " + key + " is under " + localNode.getKey());

            for (INodeRef c : copyChildren) {

                String gcp2 = Utils.computeGreatestCommonPrefix(c.getKey(), key);
                // A child whose key is a prefix of the searched key leads to it, for example child
                // "abc" for key "abcd". The first such child in list order gets the query, with
                // its proxy locked.
                if (gcp2.length() == c.getKey().length()) {
                    logger.trace("retrieve@" + localPeer + ",      case 2.1, " + key + " is under " + c.getKey() + " (gcp:" + gcp2 + ").");
                    ((ProxyNode) c).proxyAccessLock();
                    localNode.forwardAgentMessage(this, c);
                    return;
                } else {
                    logger.trace("retrieve@" + localPeer + ",      " + key + " is not under " + c.getKey());
                }
            }
            // no child matches: no matching node
            logger.trace("retrieve@" + localPeer + ",      case 2.2, no node match " + key + ".");
            // No child leads to the key, for example node "ab" with key "abc" and children "abx"
            // and "aby", so the response is an empty list.
            returnEmptyList(localNode);
        }
    }

    /**
     * Returns an Empty List of resource in the case of no matching node for the
     * given label.
     */
    private void returnEmptyList(INode n) {
        // A new empty list is stored, so the sender gets a list rather than null when no node
        // matches.
        response = new ArrayList();
    }

    @Override
    public String toString_INFO() {
        // Extends the parent's report text with the current response.
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString_INFO());

        sb.append("");
        // User friendly reporting
        sb.append("| response..... ").append(response).append("\n");

        sb.append("");
        return sb.toString();
    }
}
