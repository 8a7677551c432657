/*
 * Runs a periodic repair loop over a prefix tree of nodes spread across peers. run() calls
 * selfstabNodes() once per period, and that method passes each local node to selfstabNode().
 * selfstabNode() runs a fixed sequence of checks: root reachability, dead parent and dead
 * children, then numbered fault cases 0 to 8. These checks rewire parent and child links and count
 * each fix. The total feeds setStabilityCriterion, which switches the STABLE/UNSTABLE state pushed
 * to the peer's observers, and each cycle's fix count, duration and message deltas are written to
 * ExperimentLogger.
 */
package fr.inria.graal.sbam.dlpt.impl;

import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.AbstractAgentRef;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.AbstractPeerProcess;
import fr.inria.graal.sbam.core.impl.AbstractProxyAgent;
import fr.inria.graal.sbam.core.impl.BadDistantOperationSbamException;
import fr.inria.graal.sbam.core.impl.DelegatedHackObservable;
import fr.inria.graal.sbam.core.impl.ElectionSbamException;
import fr.inria.graal.sbam.core.impl.IplPeer;
import fr.inria.graal.sbam.core.impl.ProxyPeer;
import fr.inria.graal.sbam.core.impl.TimeOutSbamException;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.Utils;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.experiments.ExperimentLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfStabilizationProcess extends AbstractPeerProcess {

    final static transient Logger logger = LoggerFactory.getLogger(SelfStabilizationProcess.class);
    /**
     * Time in ms of the last observer notification; starting at 0 makes the first diff huge, so
     * the first call always notifies.
     */
    private transient long lastSendMessage = 0;
    /**
     * While the state stays the same, observers are re-notified only when more than this many ms
     * (30 s) have passed since the last notification.
     */
    private transient long interUnchangeStateSendEvent = 30000;

    /**
     * Starts UNSTABLE so the setStabilityCriterion(0) call at the start of run() switches to
     * STABLE and notifies observers at once.
     */
    protected transient DelegatedHackObservable.STATE state = DelegatedHackObservable.STATE.UNSTABLE;

    /**
     * Number of incoherencies fixed during the last cycle:
     * r>0 means unstable, r=0 means stable.
     */
    private transient Integer stabilityCriterion;

    private transient IPeerRef pilotPeerRef;

    /**
     * Local stop flag, read by the run() loop together with peer.isFinished(); set by stop(),
     * including from selfstabNode when the root election fails.
     */
    private transient boolean isFinished = false;
    /**
     * Only raises the flag: the loop exits at its next check, after the current cycle and its
     * sleep have finished.
     */
    public void stop(){
        logger.info("Stopping selfstab process on "+ peer+".");
        isFinished = true;
    }

    /**
     * Stores the new criterion and notifies the peer's observers when the
     * state switches or when no event was sent for a while.
     *
     * @return true if the stability status changed (or was not yet set)
     */
    public boolean setStabilityCriterion(int stabCrit) {
        // ret is true on the first call or when the criterion crosses between zero and positive;
        // e.g. 3 then 5 gives false, 3 then 0 gives true.
        boolean ret = false;
        if (stabilityCriterion == null) {
            ret = true;
        } else if ((stabCrit > 0 && stabilityCriterion == 0)
            || (stabCrit == 0 && stabilityCriterion > 0)) {
            ret = true;
        }

        // Stored before notifying so isStable() already reflects the new value when observers
        // react.
        stabilityCriterion = stabCrit;
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastSendMessage;
        // Positive criterion means unstable: notify on a switch from STABLE, or as a keep-alive if
        // diff exceeds 30000 ms; e.g. unstable cycles 10 s apart notify about every 40 s.
        if (stabCrit > 0) {
            if (state.equals(DelegatedHackObservable.STATE.STABLE) || diff > interUnchangeStateSendEvent) {
                // The timestamp moves only when a notification is actually sent, so the keep-alive
                // interval counts from the last event.
                lastSendMessage = currentTime;
                // The new state is set on the peer before setChanged and notifyObservers so
                // observers read the updated value.
                state = DelegatedHackObservable.STATE.UNSTABLE;
                ((AbstractLocalPeer) peer).setState(state);
                ((AbstractLocalPeer) peer).setChanged();
                ((AbstractLocalPeer) peer).notifyObservers();
            }
        } else {
            // Zero criterion means stable; the same switch-or-timeout rule applies in the other
            // direction.
            if (state.equals(DelegatedHackObservable.STATE.UNSTABLE) || diff > interUnchangeStateSendEvent) {
                lastSendMessage = currentTime;
                state = DelegatedHackObservable.STATE.STABLE;
                ((AbstractLocalPeer) peer).setState(state);
                ((AbstractLocalPeer) peer).setChanged();
                ((AbstractLocalPeer) peer).notifyObservers();
            }
        }
        // The result reflects only the zero/positive crossing, independent of whether observers
        // were notified.
        return ret;
    }

    /**
     * Snapshot of the peer's counters at the last logged cycle; each log entry reports nb* minus
     * cur* as that cycle's message count.
     */
    public transient long curSendIplMsgs = 0;
    public transient long curSendPurLogicalMsgs = 0;
    public transient long curRcvIplMsgs = 0;

    /**
     * Latest readings taken from the peer's counters by updateNbMsgs().
     */
    private transient long nbSendIplMsgs;
    private transient long nbSendPurLogicalMsgs;
    private transient long nbRcvIplMsgs;

    /**
     * Casts peer to IplPeer, so run() needs the peer to be an IplPeer.
     */
    private void updateNbMsgs() {
        nbSendIplMsgs = ((IplPeer) peer).getNbSendIplMsgs();
        nbSendPurLogicalMsgs = ((IplPeer) peer).getNbSendPurLogicalMsgs();
        nbRcvIplMsgs = ((IplPeer) peer).getNbRcvIplMsgs();
    }

    /**
     * Called right after each log write so the next delta starts here; e.g. nbSendIplMsgs 120 with
     * curSendIplMsgs 100 logs 20, then cur becomes 120.
     */
    private void updateCurMsgs() {
        curSendIplMsgs = nbSendIplMsgs;
        curSendPurLogicalMsgs = nbSendPurLogicalMsgs;
        curRcvIplMsgs = nbRcvIplMsgs;
    }

    @Override
    public void run() {
        // The process is marked initialized before the first pass and the first notification.
        setInitialized();
        boolean change;
        Integer nbStab;
        // Initial entry: cycle 0, criterion 0, duration 0; cur* are still 0, so the deltas are the
        // peer's totals so far.
        change = setStabilityCriterion(0);
        nbStab = 0;
        updateNbMsgs();
        ExperimentLogger.getInstance().writeLog("selfstab_" + peer,
                peer, nbStab, stabilityCriterion, 0, change,
                nbSendIplMsgs - curSendIplMsgs, nbSendPurLogicalMsgs - curSendPurLogicalMsgs,
                nbRcvIplMsgs - curRcvIplMsgs);

        ExperimentLogger.getInstance().flushLog("selfstab_" + peer);
        updateCurMsgs();
        // Counts cycles since the last flush of the experiment log.
        int tmpCounter = 1;
        while (!peer.isFinished() && !isFinished) {
            logger.trace("selfstab@" + peer + ", run number " + nbStab + "...");
            long before = System.currentTimeMillis();
            // One pass over every local node; the fix count becomes the new criterion, and
            // cycleDuration covers only this pass, not the sleep.
            change = setStabilityCriterion(selfstabNodes());
            nbStab++;
            long cycleDuration = System.currentTimeMillis() - before;
            logger.info("selfstab@" + peer + ", run " + nbStab + ", \n"
                    + "      stabCrit: " + stabilityCriterion + ", \n"
                    + "      " + ((AbstractLocalPeer) peer).getLocalNodesUuid().size() + " localNodes, \n"
                    + "      responses.size: " + ((AbstractLocalPeer) peer).responsesSize() + ".");
            updateNbMsgs();

            ExperimentLogger.getInstance().writeLog("selfstab_" + peer,
                    peer, nbStab, stabilityCriterion, cycleDuration, change,
                    nbSendIplMsgs - curSendIplMsgs, nbSendPurLogicalMsgs - curSendPurLogicalMsgs,
                    nbRcvIplMsgs - curRcvIplMsgs);
            updateCurMsgs();
            // Flushes once the slept time since the last flush exceeds 300 ms; with a 100 ms
            // period the products are 100, 200, 300, 400, so every fourth cycle flushes, and any
            // period above 300 flushes every cycle.
            if (tmpCounter * PfConfigService.SELFSTABPERIOD > 300) {
                ExperimentLogger.getInstance().flushLog("selfstab_" + peer);
                tmpCounter = 1;
            } else {
                tmpCounter++;
            }
            try {
                // An interruption is only logged at SEVERE through java.util.logging; the loop
                // then continues with the next cycle.
                Thread.sleep(PfConfigService.SELFSTABPERIOD);
            } catch (Exception ex) {
                java.util.logging.Logger.getLogger(SelfStabilizationProcess.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * @return the total number of incoherencies fixed on the local nodes
     */
    public int selfstabNodes() {
        // Iterates over a copy of the UUIDs, so nodes created by repairs during this pass (e.g.
        // case 6) are checked only in the next cycle.
        AbstractLocalPeer localPeer = (AbstractLocalPeer) peer;
        int ret = 0;
        for (UUID uuid : new ArrayList<>(localPeer.getLocalNodesUuid().values())) {
            LocalNode n = null;
            try {
                // A UUID whose agent is no longer referenced is skipped with a warning and adds
                // nothing to the count.
                n = LocalNode.class.cast(localPeer.getLocalAgent(uuid));
                ret += selfstabNode(n);
            } catch (UnreferencedAgentSbamException ex) {
                logger.warn(ex.getMessage());
            }
            // Yields between nodes so a long pass shares the CPU with other threads of the peer.
            Thread.yield();
        }
        return ret;
    }

    public ProxyPeer getFromNeighbors(IPeerRef p) {
        // Class.cast throws ClassCastException if the neighbor is not a ProxyPeer.
        return ProxyPeer.class.cast(peer.getNeighbor(p));
    }

    /**
     * @param localNode
     * @return the number of incoherencies fixed on the node
     */
    public int selfstabNode(LocalNode localNode) {
        logger.trace("selfstab@" + peer + ",    selfstab node " + localNode);
        AbstractLocalPeer localPeer = (AbstractLocalPeer) peer;
        int nbChange = 0; // this number counts the number of incoherencies that have been fixed in this method call.


        ////////////////////////
        //checking that the host of the root is reachable; otherwise the root is reset.
        
        logger.trace("selfstab@" + peer + ",    check root");
        // proxyRoot is reused by cases 2 and 7 as the fallback parent.
        INode proxyRoot=null;
        try {
            proxyRoot = localPeer.getRootNode();
            // If the root's host is unreachable, the root is reset, the fix is counted, and
            // proxyRoot becomes the new root.
            if (!getFromNeighbors(proxyRoot.getHost()).isReachable()) {
                logger.debug("selfstab@" + peer + ",    => check root detects fault.");
                nbChange++;
                proxyRoot = localPeer.resetRootNode();
            }
        } catch (ElectionSbamException ex) {
            logger.trace("selfstab@" + peer + ", " + ex.getMessage() + " for localNode " + localNode + "... return 1 for selfstabNode().");
            stop();
            return 1;
        }
        //checking that the distant parent of the node exists; otherwise it sets it to null.
        logger.trace("selfstab@" + peer + ",    check parent...");
        ProxyNode parent = localNode.getParent();
        try {
            // The parent proxy is locked only for this check; the finally unlocks only if this
            // thread holds the lock.
            parent.proxyAccessLock();
            // Only a non-null parent whose remote node no longer exists is cleared; a null parent
            // is handled by case 2.
            if (!parent.isNull() && !parent.exists()) {
                logger.debug("selfstab@" + peer + ",    => check parent detects fault.");
                nbChange++;
                localNode.setParent(null);
            }
        } finally {if(parent.isHeldByCurrentThread()) parent.proxyAccessUnlock();   }

        ////////////////////////
        //checking that the distant children of the node exist; otherwise it removes them.
        logger.trace("selfstab@" + peer + ",    check children...");
        List<INodeRef> children = localNode.getChildren();
        // The children list is held under the browsing lock during both the scan and the removals.
        localNode.childrenBrowsingLock();
        // Dead children are collected first and removed after the loop, so the list being iterated
        // is not changed mid-iteration.
        List<INodeRef> toBeRemLater = new ArrayList<>();
        for (INodeRef c : children) {
                try{
                    ((ProxyNode)c).proxyAccessLock();
                    if(!((ProxyNode)c).isNull() && !((ProxyNode)c).exists()){
                        logger.debug("selfstab@" + peer + ",    => check child " + c + " detects fault.");
                        nbChange++;
                        toBeRemLater.add(c);
                    }
                }finally {
                    if(((AbstractProxyAgent)c).isHeldByCurrentThread()) ((ProxyNode)c).proxyAccessUnlock();
                 }
            
        }
        // Each dead child found above was already counted once in nbChange.
        for(INodeRef c:toBeRemLater){
            localNode.removeChild(c);
        }
        localNode.childrenBrowsingUnlock();
        ////////////////////////
        //// checking case 0 (parent never accepted the node)    
        logger.trace("selfstab@" + peer + ",    check fault case 0...");
        // Case 0: the node names a parent, but that parent does not list it, so a proxy of the
        // node is registered with the parent.
        try {
            parent.proxyAccessLock();
        logger.trace("selfstab@" + peer + ",    check fault case 0, step 0...");
            if (!parent.isNull() && !parent.equals(localNode)) {
        logger.trace("selfstab@" + peer + ",    check fault case 0, step 1...");
                    try{
        logger.trace("selfstab@" + peer + ",    check fault case 0, step 2...");
                        if (!parent.childrenContains(localNode)) {
                            logger.debug("selfstab@" + peer + ",    => case 0 " + localNode + " parent: " + parent);
                            nbChange++;
        
                            parent.addChildOneShot(FactoryNode.createProxyNodeFromINodeRef(localNode, localPeer));

                        }
        
                    }catch (BadDistantOperationSbamException ex){//The parent does no more exist...
                        logger.debug("selfstab@" + peer + ", " + ex.getMessage() + " due to " + ex.getCause() + ". Set parent to null (BD) .");
                        localNode.setParent(null);
                    }catch (TimeOutSbamException ex){//parent unreachable
        // A timeout also marks the parent's host unreachable, so the root check on later passes
        // sees it.
        localPeer.getNeighbor(parent.getHost()).setUnreachable();
                        logger.debug("selfstab@" + peer + ", " + ex.getMessage() + " due to " + ex.getCause() + ". Set parent to null (TO).");
                        localNode.setParent(null);
                    }
            }
        } finally {if(parent.isHeldByCurrentThread())parent.proxyAccessUnlock();}
        ////////////////////////

        //// checking case 1 (the node is his own parent)    
        logger.trace("selfstab@" + peer + ",    check fault case 1...");
        // Case 1: a node that is its own parent loses the parent link and is re-attached by case 2
        // on a later pass.
        try {
            parent.proxyAccessLock();
            if (!parent.isNull() && parent.equals(localNode)) {
                logger.debug("selfstab@" + peer + ",    => case 1");
                nbChange++;
                localNode.setParent(null);
            }
        } finally {if(parent.isHeldByCurrentThread()) parent.proxyAccessUnlock();}


        // checking case 2+ (the node has not parent)    
        logger.trace("selfstab@" + peer + ",    check fault case 2...");
        // Case 2: a parentless node that is not the root needs a parent; the candidate is looked
        // up by the key minus its last char, e.g. "abc" searches "ab".
        try {
            parent.proxyAccessLock();
            if (parent.isNull() && !proxyRoot.equals(localNode)) {
                nbChange++;
                LocalNode bestLocalNode = null;
                    String tmpKey = localNode.getKey();
                    // A one-char key has no shorter prefix to search, so it goes straight under
                    // the root.
                    if (tmpKey.length() > 1) {
                        String subTmpKey = tmpKey.substring(0, tmpKey.length() - 1);
                        bestLocalNode = ((AbstractLocalPeer) peer).getBestLocalNode(subTmpKey, "");
                    }
                // A local candidate links the node through its addChild; otherwise both sides of
                // the root link are set explicitly, the parent on the node and the child on the
                // root.
                if (bestLocalNode != null) {
                    logger.debug("selfstab@" + peer + ",    => case 2 (bestLocalNode " + bestLocalNode + " for " + localNode + ")");
                    bestLocalNode.addChild(localNode);
                } else {
                    logger.debug("selfstab@" + peer + ",    => case 2 (proxyRoot)");
                    localNode.setParent(proxyRoot);
                    proxyRoot.addChildOneShot(FactoryNode.createProxyNodeFromINodeRef(localNode, localPeer));
                }
            }
        } finally {if(parent.isHeldByCurrentThread()) parent.proxyAccessUnlock();}

        // checking case 3 (the node is his own child)    
        logger.trace("selfstab@" + peer + ",    check fault case 3...");
        localNode.childrenBrowsingLock();

        // Case 3: the node appears in its own children list and is removed from it.
        if (children.contains(localNode)) {
            logger.debug("selfstab@" + peer + ",    => case 3");
            nbChange++;
            localNode.removeChild(localNode);
        }
        localNode.childrenBrowsingUnlock();

        // checking case 4 (a child has the same key as the node; it is merged into the node)    
        logger.trace("selfstab@" + peer + ",    check fault case 4...");

        // Case 4: a different node with the same key as this node is a duplicate; matches are
        // collected under locks and merged after the scan.
        localNode.childrenBrowsingLock();
        List<INodeRef> toBeFusLater = new ArrayList<>();
        for (INodeRef c : children) {
                try{
                    ((ProxyNode)c).proxyAccessLock();
                    if (localNode.getKey().equals(c.getKey())
                        && !((AbstractAgentRef) c).equals(localNode)) {
                        logger.debug("selfstab@" + peer + ",    => case 4 " + c);
                        nbChange++;
                        toBeFusLater.add(c);
                    }
                }finally {
                    if(((AbstractProxyAgent)c).isHeldByCurrentThread())((ProxyNode)c).proxyAccessUnlock();
                }

        }
        // Merging copies the duplicate's resources and children into this node, then detaches and
        // kills it; e.g. a duplicate "ab" with children "abc" and "abd" hands both to this node.
        for (INodeRef c : toBeFusLater) {
            try{
                   localNode.addResources(((ProxyNode)c).getResources());
                   for(INodeRef lc : ((ProxyNode)c).getChildren())
                        localNode.addChild(lc);
                    localNode.removeChild(c);
                   ((ProxyNode)c).kill();
                }catch (BadDistantOperationSbamException ex){//The child does no more exist...
                            logger.warn("selfstab@" + peer + ",    " + ex.getMessage() + " due to " + ex.getCause() + ". Remove child.");
                            localNode.removeChild(c);
                }catch (TimeOutSbamException ex){//child unreachable
        localPeer.getNeighbor(c.getHost()).setUnreachable();
                            logger.warn("selfstab@" + peer + ",    " + ex.getMessage() + " due to " + ex.getCause() + ". Remove child.");
                            localNode.removeChild(c);
                }
        }
        localNode.childrenBrowsingUnlock();


        ////////////////////////
        // checking case 5 (the node has two children c1,c2 where the key of c1 is a prefix of the key of c2)    
        logger.trace("selfstab@" + peer + ",    check fault case 5...");
        // Case 5: a child c2 lies under another child c1 (node "a" with children "ab" and "abc").
        // Each pass fixes one pair and rescans, because the fix changes the children list.
        // evertreated records the handled (c1,c2) pairs so the loop ends.
        Map<INodeRef, List<INodeRef>> evertreated = new HashMap<>();
        boolean retry = true;
        while (retry) {
            localNode.childrenBrowsingLock();
            retry = false;
            ProxyNode tmpc1 = null;
            ProxyNode tmpc2 = null;
            for (INodeRef c1 : children) {
                if (!evertreated.containsKey(c1)) {
                    evertreated.put(c1, new ArrayList<INodeRef>());
                }
                for (INodeRef c2 : children) {
                    try{
                        ((ProxyNode)c1).proxyAccessLock();
                        ((ProxyNode)c2).proxyAccessLock();
                        // Pairs involving the node itself or the same child twice are excluded, as
                        // are pairs already handled.
                        if (!localNode.equals(c1)
                            && !localNode.equals(c2)
                            && !evertreated.get(c1).contains(c2)
                            && !c1.equals(c2)
                            && prefixes(localNode, c1)
                            && prefixes(c1, c2)) {
                            tmpc1 = (ProxyNode) c1;
                            tmpc2 = (ProxyNode) c2;
                            evertreated.get(c1).add(c2);
                            retry = true;
                            break;
                        }
                    }finally {
                    if(((AbstractProxyAgent)c1).isHeldByCurrentThread()) ((ProxyNode)c1).proxyAccessUnlock();
                    if(((AbstractProxyAgent)c2).isHeldByCurrentThread()) ((ProxyNode)c2).proxyAccessUnlock();
                }
                }
                if (retry) {
                    break;
                }
            }
            if (retry) {
                // Distinct keys: c2 moves under c1. Equal keys (case 5bis): both are detached from
                // this node and each is added as the other's child.
                if (!tmpc1.getKey().equals(tmpc2.getKey())) {
                    logger.debug("selfstab@" + peer + ",    => case 5 " + localNode + " " + tmpc1 + " " + tmpc2 + " children.size:" + children.size());
                    nbChange++;
                    
                    localNode.removeChild(tmpc2);
                    // The browsing lock covers only this node's list, so it is released before the
                    // remote addChild calls.
                    localNode.childrenBrowsingUnlock();
                    tmpc1.addChild(tmpc2);
                } else {
                    logger.debug("selfstab@" + peer + ",    => case 5bis " + localNode + " " + tmpc1 + " " + tmpc2 + " children.size:" + children.size());
                    nbChange++;
                    localNode.removeChild(tmpc2);
                    localNode.removeChild(tmpc1);
                    localNode.childrenBrowsingUnlock();
                    tmpc1.addChild(tmpc2);
                    tmpc2.addChild(tmpc1);
                }
            } else {
                localNode.childrenBrowsingUnlock();
            }
        }

        ////////////////////////
        // checking incoherency case 6 (the node has two children c1,c2 whose common prefix is longer than the node's key)    
        logger.trace("selfstab@" + peer + ",    check fault case 6...");
        // Case 6: two children share a prefix longer than this node's key; e.g. node "a" with
        // "abc" and "abd" (prefix "ab", length 2 > 1) gets a new child "ab" that takes both.
        Map<INodeRef, List<INodeRef>> evertreated2 = new HashMap<>();
        boolean retry2 = true;
        while (retry2) {
            localNode.childrenBrowsingLock();
            
            retry2 = false;
            ProxyNode tmpc1 = null;
            ProxyNode tmpc2 = null;
            for (INodeRef c1 : children) {
                if (!evertreated2.containsKey(c1)) {
                    evertreated2.put(c1, new ArrayList<INodeRef>());
                }
                for (INodeRef c2 : children) {
                    try{
                        ((ProxyNode)c1).proxyAccessLock();
                        ((ProxyNode)c2).proxyAccessLock();
                        // Unlike case 5, only the pair itself and already handled pairs are
                        // excluded; both children must extend this node's key.
                        if (!c1.equals(c2)
                            && !evertreated2.get(c1).contains(c2)
                            && prefixes(localNode, c1)
                            && prefixes(localNode, c2)
                            && GCP(c1, c2).length() > localNode.getKey().length()) {
                            tmpc1 = (ProxyNode) c1;
                            tmpc2 = (ProxyNode) c2;
                            evertreated2.get(c1).add(c2);
                            retry2 = true;
                            break;
                        }
                    }finally {
                    if(((AbstractProxyAgent)c1).isHeldByCurrentThread()) ((ProxyNode)c1).proxyAccessUnlock();
                    if(((AbstractProxyAgent)c2).isHeldByCurrentThread()) ((ProxyNode)c2).proxyAccessUnlock();
                }
                }
                if (retry2) {
                    break;
                }
            }
            if (retry2) {
                logger.debug("selfstab@" + peer + ",    => case 6 " + tmpc1 + " " + tmpc2 + " children.size:" + children.size());
                nbChange++;
                   String gpcc1c2 = GCP(tmpc1, tmpc2);
                
                localNode.removeChild(tmpc1);
                localNode.removeChild(tmpc2);
                // The intermediate node for the common prefix is created or reused on this peer
                // and registered as a child before the lock is released.
                LocalNode n = FactoryNode.createOrGetLocalNode(gpcc1c2, localNode, localPeer, false);

                    localNode.addChildOneShot(FactoryNode.createProxyNodeFromINodeRef(n, localPeer));
                localNode.childrenBrowsingUnlock();

                // Both children are moved under the intermediate node before it is marked
                // initialized.
                n.mvChild(tmpc1);
                n.mvChild(tmpc2);
                n.setInitialized();
            } else {
                localNode.childrenBrowsingUnlock();
            }
        }


        /////checking case 7 and 8 (the parent's key is not a prefix of the node's key)
    logger.trace("selfstab@" + peer + ",    check fault case 7 and 8...");

        // Cases 7 and 8: the parent's key is not a prefix of the node's key. A non-root node moves
        // up to its grandparent, e.g. "abc" under "abd" moves to "ab". A root node just drops its
        // parent.
        try {
            parent.proxyAccessLock();
            if (!parent.isNull() && !prefixes(parent, localNode)) {
                if (!localNode.isRoot()) {
                    logger.debug("selfstab@" + peer + ",    => case 7 ");
                    nbChange++;
                    ProxyNode gFp =  FactoryNode.createProxyNodeFromINodeRef(parent.getParent(), localPeer);
                    // A missing grandparent, or one equal to the parent, falls back to the same
                    // best-local-node or root choice as case 2.
                    if (!gFp.isNull() && !parent.equals(gFp)) {
                        parent.removeChild(localNode);
                        
                        localNode.setParent(gFp);
                      gFp.addChildOneShot(FactoryNode.createProxyNodeFromINodeRef(localNode, localPeer));    

                    } else { //the node goes under the best local node, or else under the root
                        parent.removeChild(localNode);

                    LocalNode bestLocalNode = null;
                    String tmpKey = localNode.getKey();
                    if (tmpKey.length() > 1) {
                        String subTmpKey = tmpKey.substring(0, tmpKey.length() - 1);
                        bestLocalNode = ((AbstractLocalPeer) peer).getBestLocalNode(subTmpKey, "");
                    }
                if (bestLocalNode != null) {
                    logger.debug("selfstab@" + peer + ",    => case 7 (bestLocalNode " + bestLocalNode + " for " + localNode + ")");
                    bestLocalNode.addChild(localNode);
                } else {
                    logger.debug("selfstab@" + peer + ",    => case 7 (proxyRoot)");
                    localNode.setParent(proxyRoot);
                    proxyRoot.addChildOneShot(FactoryNode.createProxyNodeFromINodeRef(localNode, localPeer));
                }


                    }
                } else { // incoherency case 8
                    logger.debug("selfstab@" + peer + ",    => case 8 ");
                    nbChange++;
                    parent.removeChild(localNode);
                    localNode.setParent(null);
                    
                }
            }
        } finally {
            parent.proxyAccessUnlock();
        }
        // The count is the number of incoherencies fixed on this node; selfstabNodes sums it over
        // all nodes.
        return nbChange;
    }

    private static boolean prefixes(INodeRef p, INodeRef q) {
        // True when p's key is a prefix of q's key, as decided by Utils.isPrefixOf.
        return Utils.isPrefixOf(p.getKey(), q.getKey());
    }

    private static String GCP(INodeRef c1, INodeRef c2) {
        // Greatest common prefix of the two keys, e.g. "abc" and "abd" give "ab".
        return Utils.computeGreatestCommonPrefix(c1.getKey(), c2.getKey());
    }

    /**
     * Needs a criterion already set by setStabilityCriterion: unboxing a null Integer throws
     * NullPointerException.
     */
    public Boolean isStable() {
        return stabilityCriterion == 0;
    }

    /**
     * For each child with a key longer than one char, looks up the best local node for the key
     * minus its last char and adds the child there; children with no match are left in place.
     */
    private void tryToDispatchRootChildren(LocalNode localNode) {

        logger.trace("selfstab@" + peer + ",    try to dispatch root's children...");
        List<INodeRef> rootChildren = localNode.getChildren();
        // Child proxies are locked one at a time while the browsing lock is held over the whole
        // list.
        localNode.childrenBrowsingLock();
        for (INodeRef c : rootChildren) {
            try {
                ((ProxyNode) c).proxyAccessLock();
                String tmpKey = c.getKey();
                if (tmpKey.length() > 1) {
                    String subTmpKey = tmpKey.substring(0, tmpKey.length() - 1);
                    LocalNode bestLocalNode = ((AbstractLocalPeer) peer).getBestLocalNode(subTmpKey, "");

                    if (bestLocalNode != null) {
                        logger.debug("selfstab@" + peer + ",    => success to dispatch a root's child (bestLocalNode " + bestLocalNode + " for " + c + ")");
                        bestLocalNode.addChild(c);
                    }

                }
            } finally {
                if (((AbstractProxyAgent) c).isHeldByCurrentThread()) {
                    ((ProxyNode) c).proxyAccessUnlock();
                }
            }
        }
        localNode.childrenBrowsingUnlock();
    }
}
