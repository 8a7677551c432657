/*
 * Stands in for a node hosted on another peer. Each call becomes a message addressed to that host,
 * tagged with the remote node's uuid and sent through localPeer. Mutations such as setParent,
 * addChild, addChildOneShot and removeChild go asynchronously and return at once. Queries such as
 * getParent, getChildren, getResources, childrenContains and performPif block on sendSyncMessage
 * until the reply arrives. Only the key is stored here, in delegatedNodeRef, which also supplies
 * equality and hashing; operations that only make sense on the hosting peer throw
 * UnsupportedOperationException.
 */
package fr.inria.graal.sbam.dlpt.impl;

import fr.inria.graal.sbam.core.api.IAgent;
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.AbstractProxyAgent;
import fr.inria.graal.sbam.core.impl.BadDistantOperationSbamException;
import fr.inria.graal.sbam.core.impl.SbamException;
import fr.inria.graal.sbam.core.impl.TimeOutSbamException;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.pif.AbstractPif;
import fr.inria.graal.sbam.dlpt.messages.AddChildMessage;
import fr.inria.graal.sbam.dlpt.messages.AddChildOneShotMessage;
import fr.inria.graal.sbam.dlpt.messages.ChildrenContainsMessage;
import fr.inria.graal.sbam.dlpt.messages.GetChildrenMessage;
import fr.inria.graal.sbam.dlpt.messages.GetParentMessage;
import fr.inria.graal.sbam.dlpt.messages.GetResourcesMessage;
import fr.inria.graal.sbam.dlpt.messages.InitiatePifMessage;
import fr.inria.graal.sbam.dlpt.messages.RemoveChildMessage;
import fr.inria.graal.sbam.dlpt.messages.SetParentMessage;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The ProxyNode is the complementary part of the LocalNode.<br/> Instances of
 * ProxyNode are memory proxies to request or act upon a LocalNode located
 * elsewhere.
 *
 */
public class ProxyNode extends AbstractProxyAgent implements INode {

    /**
     * Holds the key of this node
     */
    private final DelegatedNodeRef delegatedNodeRef;

    /**
     * Builds a node proxy. Initializes the key with the given key.
     *
     * @param key the node's key
     * @param host the node's host
     * @param uuid the node's uuid
     * @param localPeer the peer this proxy is located on.
     */
    public ProxyNode(String key, IPeerRef host, UUID uuid, IPeer localPeer) {
        // host, uuid and localPeer come from AbstractProxyAgent and address every message this
        // proxy sends.
        super(host, uuid, localPeer);
        delegatedNodeRef = new DelegatedNodeRef(this, key);
    }

    public boolean isNull() {
        // LocalNode.setParent uses this check to skip the REMOVEFATHER notice when there is no
        // previous father.
        return (host == null) && (getKey() == null);
    }

    @Override
    public int hashCode() {
        return delegatedNodeRef.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashing are delegated together, so proxies can serve as keys in hashed
        // collections and in children lookups.
        return delegatedNodeRef.equals(obj);
    }

    /**
     * Emulates setParent.<br/> Will send a message to the remote node.
     *
     * @param newNode the new parent we want to assign
     * @see INode#setParent(INodeRef)
     */
    @Override
    public void setParent(INodeRef newNode) {
        /*
         * Sending the message asynchronously since no result will be retrieved.
         */
        localPeer.sendAsyncMessage(host, new SetParentMessage(newNode, uuid));
    }

    /**
     * Emulates addChild.<br/>
     * Will send a message to the remote node.
     *
     * @param newNode the new node to add to node's children list
     * @see INode#addChild(INodeRef)
     */
    @Override
    public void addChild(INodeRef newNode) {
        /*
         * Sending the message asynchronously since no result will be retrieved.
         */
        localPeer.sendAsyncMessage(host, new AddChildMessage(newNode, uuid));
    }

    /**
     * Emulates addChildOneShot.<br/>
     * Will send a message to the remote node.
     *
     * @param newNode the new node to add to node's children list
     */
    @Override
    public void addChildOneShot(INodeRef newNode) {
        /*
         * Sending the message asynchronously since no result will be retrieved.
         */
        localPeer.sendAsyncMessage(host, new AddChildOneShotMessage(newNode, uuid));
    }

    /**
     * Emulates removeChild.<br/>
     * Will send a message to the remote node.
     *
     * @param c node to remove from node's children list
     */
    @Override
    public void removeChild(INodeRef c) {
        /*
         * Sending the message asynchronously since no result will be retrieved.
         */
        localPeer.sendAsyncMessage(host, new RemoveChildMessage(c, uuid));
    }

    /**
     * Not supported for a proxy.
     *
     * @see INode#addResource(java.io.Serializable)
     */
    @Override
    @Deprecated
    public void addResource(Serializable resource) {
        // Resources are only stored on the hosting LocalNode, so a proxy always refuses to add
        // them.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * see INode.addResources Doesn't make sens for a proxy.
     */
    @Override
    @Deprecated
    public void addResources(List<Serializable> resources) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Gets Node's parent.<br/> Will send a message to the remote node to have
     * a result
     *
     * @return node's parent, or null if it can't be retrieved
     * @see INode#getParent()
     */
    @Override
    public INodeRef getParent() {
        try {
            // Blocks until the remote node answers with its parent reference.
            return (INodeRef) localPeer.sendSyncMessage(host, new GetParentMessage(uuid));
        } catch (SbamException ex) {
            // Any SbamException, a timeout included, is logged as a warning and turned into null.
            // Callers must therefore handle a null parent, unlike getChildren, which lets its
            // exceptions through.
            Logger.getLogger(ProxyNode.class.getName()).log(Level.WARNING, "The node " + getKey() + " on host " + host + " can't get its parent.", ex);
            return null;
        }
    }

    /**
     * get node's children.<br/> Will send a message to the remote node to
     * have a result
     *
     * @return node's children list
     * @see INode#getChildren()
     */
    @Override
    public List<INodeRef> getChildren() throws BadDistantOperationSbamException, TimeOutSbamException {
        try {
            // The catch clauses rethrow unchanged, so both failure types reach the caller as
            // declared.
            return (List<INodeRef>) localPeer.sendSyncMessage(host, new GetChildrenMessage(uuid));
        } catch (BadDistantOperationSbamException ex) {
            throw ex;
        } catch (TimeOutSbamException ex) {
            throw ex;
        }
    }

    /**
     * Emulates getResources.<br/> Will send a message to the remote node to
     * have a result
     *
     * @see INode#getResources()
     */
    @Override
    public List<Serializable> getResources() throws BadDistantOperationSbamException, TimeOutSbamException {
        try {
            return (List<Serializable>) localPeer.sendSyncMessage(host, new GetResourcesMessage(uuid));
        } catch (BadDistantOperationSbamException ex) {
            throw ex;
        } catch (TimeOutSbamException ex) {
            throw ex;
        }
    }

    @Override
    @Deprecated
    public boolean isRoot() {
        // Root status is only computed on the hosting LocalNode, so a proxy always throws here.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getKey() {
        return delegatedNodeRef.getKey();
    }

    /**
     * set the key for the actual node.
     *
     * @param key the node key
     */
    public void setKey(String key) {
        // LocalNode.setParent calls this to retarget its parent proxy in place.
        delegatedNodeRef.setKey(key);
    }

    @Override
    public IAgent getMeshAccess() {
        // A proxy holds no parent of its own, so only LocalNode answers this.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toString() {
        return "ProxyNode{" + "key=" + getKey() + ", " + "host=" + getHost() + '}';
    }

    @Override
    public boolean childrenContains(INodeRef nodeRef) throws BadDistantOperationSbamException, TimeOutSbamException {
        try {
            // The reply is unboxed, so a null reply would throw a NullPointerException.
            return (Boolean) localPeer.sendSyncMessage(host, new ChildrenContainsMessage(uuid, nodeRef));
        } catch (BadDistantOperationSbamException ex) {
            throw ex;
        } catch (TimeOutSbamException ex) {
            throw ex;
        }
    }

    /**
     * @see fr.inria.graal.sbam.dlpt.api.INode#performPif(java.lang.Class)
     */
    @Override
    public <M extends AbstractPif<M>> M performPif(Class<M> pifClass) {
        try {
            // Asks the remote host to start a pif of this class on the node, then blocks until the
            // finished pif comes back.
            return (M) localPeer.sendSyncMessage(host, new InitiatePifMessage<M>(pifClass, uuid));
        } catch (BadDistantOperationSbamException ex) {
            Logger.getLogger(ProxyNode.class.getName()).log(Level.SEVERE, null, ex);
        } catch (fr.inria.graal.sbam.core.impl.TimeOutSbamException ex) {
            Logger.getLogger(ProxyNode.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only after a failure was logged at SEVERE, so callers receive null instead of an
        // exception.
        return null;
    }
}
