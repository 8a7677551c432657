/*
 * Keeps a tree node in this peer's memory: its children, its parent reference and its resources,
 * plus two locks, one for browsing children and one for using the node while it is moved. addChild
 * wraps the reference into a ProxyNode bound to this peer. mvChild then stores it and, when a host
 * exists, tells the child to take this node as its parent. The parent is the proxy held as mesh
 * access, and setParent rewrites that proxy in place while notifying observers of the old and new
 * father. The second half tracks pif runs: amIStillPropagatingPif groups concurrent pifs by class,
 * and performPif launches one, fetches the leader's answer when it only followed, and publishes
 * the result in a per-class PifResponseContainer.
 */
package fr.inria.graal.sbam.dlpt.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalAgent;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.DelegatedHackObservable;
import fr.inria.graal.sbam.core.impl.ElectionSbamException;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.pif.AbstractPif;
import fr.inria.graal.sbam.dlpt.messages.GetPifResponseMessage;
import fr.inria.graal.sbam.dlpt.messages.PropagatePifMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A LocalNode represents a node in this peer memory side.
 *
 */
public class LocalNode extends AbstractLocalAgent implements INode {

    final static transient Logger logger = LoggerFactory.getLogger(LocalNode.class);
    /**
     * The list is synchronized per call, but a sequence such as browsing still needs
     * childrenAccessLock; entries added through addChildOneShot are always ProxyNode instances.
     */
    private transient List<INodeRef> children = Collections.synchronizedList(new ArrayList<INodeRef>());
    protected transient List<Serializable> resources;
    private final transient Lock childrenAccessLock;
    private final transient Lock nodeInstAccessLock;
    /**
     * Holds the key; hashCode, equals and getKey all delegate here, so equality and hashing stay
     * consistent with each other.
     */
    private final DelegatedNodeRef delegatedNodeRef;

    /**
     * Constructs a new LocalNode.<br/> A LocalNode representing a physical node
     * is necessarily hosted by an instance of INodeHoster
     *
     * @param key a unique (in acmpleter) key for the node.
     * @param host the host which will handle this LocalNode
     * @param parent a future parent for this node, can be null
     */
    public LocalNode(String key, IPeer host, INodeRef parent) {
        // The given parent reference is wrapped as a ProxyNode and passed up as mesh access;
        // getParent returns this same proxy and setParent mutates it rather than replacing it.
        super(host, INode.class, FactoryNode.createProxyNodeFromINodeRef(parent, host), key);
        delegatedNodeRef = new DelegatedNodeRef(this, key);
        ((AbstractLocalPeer) host).addLocalNode(this);
        childrenAccessLock = new ReentrantLock();
        nodeInstAccessLock = new ReentrantLock();
        resources = new ArrayList<Serializable>();
    }

    @Override
    public int hashCode() {
        return delegatedNodeRef.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return delegatedNodeRef.equals(obj);
    }

    @Override
    public String getKey() {
        return delegatedNodeRef.getKey();
    }

    /**
     * Used to avoid missing any child when browsing children. DO NOT FORGET TO
     * RELEASE IT ! Use the construction like: l.childrenBrowsingLock(); try{
     * ...operations }finally{ l.childrenBrowsingUnlock() } where l is an
     * instance of LocalNode
     *
     */
    public void childrenBrowsingLock() {
        childrenAccessLock.lock();
    }

    /**
     * Release the lock obtained by childrenBrowsingLock()
     *
     */
    public void childrenBrowsingUnlock() {
        childrenAccessLock.unlock();
    }

    /**
     * Used to avoid using the node inst while moving it. DO NOT FORGET TO
     * RELEASE IT ! Use the construction like: l.nodeInstAccessLock(); try{ ...
     * operations }finally{ l.nodeInstAccessUnlock() } where l is an instance of
     * LocalNode
     *
     */
    public void nodeInstAccessLock() {
        nodeInstAccessLock.lock();
    }

    /**
     * Release the lock obtained by nodeInstAccessLock()
     *
     */
    public void nodeInstAccessUnlock() {
        nodeInstAccessLock.unlock();
    }

    @Override
    public boolean isRoot() {
        // With a host, root status comes from comparing against the host's root node; an election
        // failure is logged and reported as not root. Without a host, the key alone decides.
        if (host != null) {
            try {
                return equals(((INodeHoster) host).getRootNode());
            } catch (ElectionSbamException ex) {
                java.util.logging.Logger.getLogger(LocalNode.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        } else {
            return (getKey().equals(""));
        }
    }

    /**
     * Try to remove a child from the children list.
     *
     * @param c the child to remove.
     */
    @Override
    public void removeChild(INodeRef c) {
        // The lock is held only around the removal, so removing never overlaps a locked browse of
        // the children.
        childrenBrowsingLock();
        children.remove(c);
        childrenBrowsingUnlock();
    }

    /**
     * helper to addChildOneShot(c) in a more managed way
     *
     * @param c the child to add
     */
    @Override
    public void addChild(INodeRef c) {
        // Wrapping guarantees that addChildOneShot receives a ProxyNode tied to this peer.
        ProxyNode child = FactoryNode.createProxyNodeFromINodeRef(c, ((IPeer) host));
        mvChild(child);
    }

    /**
     * change the child of the father
     *
     * @param c the ProxyNode child to move. Cannot be null
     */
    public void mvChild(ProxyNode c) {
        // We register the filiation through tree
        addChildOneShot(c);
        // We make the filiation mutual
        if (host != null) {
            // c is a ProxyNode, so this sends an asynchronous SetParentMessage to the child's host
            // and does not wait for the child to record it.
            c.setParent(this);
        }
    }

    /**
     * This function does ISN'T try to make the filiation bilateral.
     * @param child to be added as child
     */
    @Override
    public void addChildOneShot(INodeRef child) {
        // A non-ProxyNode is only logged here; the cast below then throws, the exception is
        // printed, and the child is not added.
        if (!(child instanceof ProxyNode)) {
            logger.error("Trying to addChild a non ProxyNode INode");
        }
        childrenBrowsingLock();
        try {
            children.add(ProxyNode.class.cast(child));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            childrenBrowsingUnlock();
        }
    }

    @Override
    public ProxyNode getParent() {
        // Assumes the mesh access set in the constructor is a ProxyNode.
        return (ProxyNode) getMeshAccess();
    }

    @Override
    public void setParent(INodeRef p) {
        // The parent proxy stays locked for the whole update, so its host, key and uuid are always
        // changed together.
        getParent().proxyAccessLock();
        // REMOVEFATHER is sent only when there is a host, a current father and a different new
        // one; a first attachment from an empty proxy sends only SETNEWFATHER.
        if (host != null && !getParent().isNull() && !getParent().equals(p)) {
            setState(DelegatedHackObservable.STATE.REMOVEFATHER);
            setChanged();
            notifyObservers();
        }
        // Fields are copied into the existing proxy; a null p clears key and host, which is the
        // pair isNull tests.
        if (p != null) {
            getParent().setHost(p.getHost());
            getParent().setKey(p.getKey());
            getParent().setUuid(p.getUuid());
        } else {
            getParent().setHost(null);
            getParent().setKey(null);
            getParent().setUuid(null);
        }
        // SETNEWFATHER is notified on every call, even when the father is unchanged.
        setState(DelegatedHackObservable.STATE.SETNEWFATHER);
        setChanged();
        notifyObservers();
        getParent().proxyAccessUnlock();
    }

    @Override
    public List<INodeRef> getChildren() {
        // Returns the live list, not a copy; callers that iterate should hold
        // childrenBrowsingLock.
        return children;
    }

    @Override
    public void addResource(Serializable resource) {
        resources.add(resource);
    }

    @Override
    public void addResources(List<Serializable> resources) {
        // A null list is ignored rather than rejected.
        if (resources != null) this.resources.addAll(resources);
    }

    @Override
    public List<Serializable> getResources() {
        return resources;
    }

    @Override
    public boolean childrenContains(INodeRef nodeRef) {
        // Taking the browsing lock means the answer is not read halfway through another locked
        // child update.
        childrenBrowsingLock();
        boolean ret = children.contains(nodeRef);
        childrenBrowsingUnlock();
        return ret;
    }
    // The following attributes and methods concern PI Feedback.
    private transient Map<Class<? extends AbstractPif<?>>, ListOfAbstractPifContainer> pifs = Collections.synchronizedMap(new HashMap<Class<? extends AbstractPif<?>>, ListOfAbstractPifContainer>());
    /**
     * Keyed by pif class; each container keeps the last finished PropagatePifMessage of that class
     * so that waiting threads can read it.
     */
    private transient Map<Class<? extends AbstractPif<?>>, PifResponseContainer> pifResponseContainers = Collections.synchronizedMap(new HashMap<Class<? extends AbstractPif<?>>, PifResponseContainer>());

    public Map<Class<? extends AbstractPif<?>>, ListOfAbstractPifContainer> getPifs() {
        return pifs;
    }

    /**
     * Ask this node to clean its list of pifs in progress. Use it after a fork.
     */
    public void cleanPifs() {
        // Only the maps are cleared; containers already handed out keep their lists and subscriber
        // counts.
        pifs.clear();
        pifResponseContainers.clear();
    }

    /**
     * Registers a pif on this node and tells whether a pif of the same class
     * is already being propagated here.
     *
     * @param pif the pif to register
     * @return null if no pif of this class was in progress, otherwise the
     * container of the pifs in progress.
     */
    public synchronized ListOfAbstractPifContainer amIStillPropagatingPif(AbstractPif<?> pif) {
        // Grouping uses the runtime class. For example, the first pif of class X gets a new
        // container holding [pif] with a count of 1, and the method returns null. A second X pif
        // is appended, raising the count to 2, and the container is returned.
        ListOfAbstractPifContainer container = pifs.get(pif.getClass());
        if (container == null) {
            List<AbstractPif<?>> list = new ArrayList<AbstractPif<?>>();
            Class<? extends AbstractPif<?>> theClass = (Class<? extends AbstractPif<?>>) pif.getClass();
            container = new ListOfAbstractPifContainer(list);
            pifs.put(theClass, container);
            list.add(pif);
            container.increaseNbSubscriber();
            return null;
        } else {
            container.list.add(pif);
            container.increaseNbSubscriber();
            // Sorting by uuid gives every holder of the container the same order, with the lowest
            // uuid first.
            Collections.sort(container.list, new Comparator<AbstractPif>() {
                @Override
                public int compare(AbstractPif o1, AbstractPif o2) {
                    return o1.getUuid().compareTo(o2.getUuid());
                }
            });
        }
        return container;
    }

    /**
     * @see fr.inria.graal.sbam.dlpt.api.INode#performPif(java.lang.Class)
     *
     */
    @Override
    public <M extends AbstractPif<M>> M performPif(Class<M> pifClass) {
        M pif = AbstractPif.create(pifClass, this);
        PropagatePifMessage propagatePifMessages = new PropagatePifMessage(this, this, pif);
        logger.debug("              " + pif.getUuid() + ", " + this.getKey() + " performs a pif.");
        // This node is both sender and target of the propagate message, and the call blocks until
        // its response arrives.
        sendAgentMessage(propagatePifMessages, true);
        PropagatePifMessage<M> m = (PropagatePifMessage<M>) waitAndGetAgentMessageResponse(propagatePifMessages);
        // A following pif carries no answer of its own, so the leader is asked for its response
        // and end time, which replace those in m.
        if (m.getPif().isFollowing()) {
            INodeRef leader = m.getPif().getLeader();
            GetPifResponseMessage getPifResponseMessage = new GetPifResponseMessage(this, leader, m);
            logger.debug("              " + pif.getUuid() + ", " + this.getKey() + " ask response to " + leader + ".");
            sendAgentMessage(getPifResponseMessage, true);
            GetPifResponseMessage<M> m2 = (GetPifResponseMessage<M>) waitAndGetAgentMessageResponse(getPifResponseMessage);
            m.getPif().setResponse(m2.getPif().getResponse());
            m.setEnd(m2.getEnd());
        }
        // Start and end are copied from the message so that the returned pif reports its own
        // timing.
        m.getPif().setStart(m.getStart());
        m.getPif().setEnd(m.getEnd());
        PifResponseContainer pifResponseContainer = getPifResponseContainer(m);
        // Publishing under the container's monitor wakes every thread waiting on it; a later pif
        // of the same class overwrites m.
        synchronized (pifResponseContainer) {
            pifResponseContainer.m = m;
            pifResponseContainer.notifyAll();
        }
        logger.debug("              " + m.getPif().getUuid() + ", Response to the pif is \n" + m.getPif());
        return (M) (m.getPif());
    }

    /**
     * Synchronized so that concurrent callers for the same class always get the same container.
     */
    public synchronized <M extends AbstractPif<M>> PifResponseContainer getPifResponseContainer(PropagatePifMessage<M> m) {
        Class<? extends AbstractPif<?>> theClass = (Class<? extends AbstractPif<?>>) m.getPif().getClass();
        PifResponseContainer pifResponseContainer = pifResponseContainers.get(theClass);
        if (pifResponseContainer == null) {
            pifResponseContainer = new PifResponseContainer();
            pifResponseContainers.put(theClass, pifResponseContainer);
        }
        return pifResponseContainer;
    }

    public static class PifResponseContainer {

        public PropagatePifMessage m;
    }

    public static class ListOfAbstractPifContainer {

        public final List<AbstractPif<?>> list;
        /**
         * Raised on each registration in amIStillPropagatingPif; the getter reads it without
         * synchronization.
         */
        private int nbSubscriber = 0;

        public int getNbSubscriber() {
            return nbSubscriber;
        }

        public synchronized void decreaseNbSubscriber() {
            nbSubscriber--;
        }

        public synchronized void increaseNbSubscriber() {
            nbSubscriber++;
        }

        public ListOfAbstractPifContainer(List<AbstractPif<?>> list) {
            this.list = list;
        }
    }
}
