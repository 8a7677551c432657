/*
 * Runs one peer inside the process: it hosts local agents and DLPT nodes, runs peer processes, and
 * exchanges messages with other peers. Each peer process is handed to the shared POOLPROCESS or
 * run on the caller's thread. Message acknowledgements meet their waiting senders through the
 * responses map, which holds one flag per message UUID. A flag is registered before the push,
 * filled by ackMessage and removed once the wait ends. Nodes can be dumped to a file and rebuilt
 * on another peer, and the best local node for a key is chosen by common prefix. POOLPROCESS and
 * NBINSTANCE are static and shared by every peer in the JVM.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IAgent;
import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.api.IHackObservable;
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.api.IPeerProcess;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.messages.UnAckedMessage;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.services.FileSerializerService;
import fr.inria.graal.sbam.core.services.G5KFakeConfigurationService;
import fr.inria.graal.sbam.core.services.InsertionFlooderService;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.RNGService;
import fr.inria.graal.sbam.core.services.Utils;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.FactoryNode;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.impl.ProxyNode;
import fr.inria.graal.sbam.dlpt.impl.SelfStabilizationProcess;
import fr.inria.graal.sbam.experiments.ExperimentLogger;
import fr.inria.graal.sbam.scheduler.api.IPilotJobScheduler;
import fr.inria.graal.sbam.scheduler.api.IPjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUserJobScheduler;
import fr.inria.graal.sbam.scheduler.impl.PilotJobScheduler;
import fr.inria.graal.sbam.scheduler.impl.UserJobScheduler;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLocalPeer extends AbstractPeerRef implements IPeer, IHackObservable, IAgentHoster, INodeHoster, IPjSchedulerHoster, IUjSchedulerHoster {

    final static transient Logger logger = LoggerFactory.getLogger(AbstractLocalPeer.class);
    /**
     * This is the Sbam PeerProcess pool, in charge of all the active parts of
     * SBAM.
     */
    public final static transient ExecutorService POOLPROCESS = Executors.newCachedThreadPool();
    /**
     * Count of peers constructed and not yet finished. Every instance shares it. The constructor
     * raises it and setFinished lowers it. When stop or crash leaves it at zero, the shared
     * POOLPROCESS is shut down.
     */
    private static transient int NBINSTANCE = 0;
    private static transient boolean XSTREAM4SERIALIZING = false;
    /**
     * Becomes true only through setFinished, which also calls notifyAll on the peer's monitor so
     * that threads waiting on the peer wake up.
     */
    protected transient boolean finished;
    /**
     * The PeerProcess list (handlers of threads) associated with the peer.
     */
    protected final transient List<IPeerProcess> peerProcesses = Collections.synchronizedList(new ArrayList<IPeerProcess>());
    /**
     * The delegated hack observable.
     */
    protected transient DelegatedHackObservable observable;

    /**
     * Instantiate a LocalPeer, create its observable and mark it as up.
     *
     */
    public AbstractLocalPeer() {
        NBINSTANCE++;
        finished = false;
        // The observable must exist before setState, setChanged and notifyObservers run, because
        // each of them delegates to it.
        observable = new DelegatedHackObservable(this);
        setState(DelegatedHackObservable.STATE.UP);
        this.setChanged();
        notifyObservers();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality goes by getReference, so a local peer equals any IPeerRef with the same
        // reference, including a proxy to itself. getSpecialAgent and getRootNode use this to tell
        // whether this peer is the elected one.
        if (obj != null && obj instanceof IPeerRef) {
            return getReference().equals(((IPeerRef) obj).getReference());
        } else {
            return false;
        }
    }

    /**
     * Mark the peer as finished and wake up the threads waiting on it.
     */
    private synchronized void setFinished() {
        // The finished guard in stop and crash lets each peer lower NBINSTANCE once, even if both
        // methods run.
        NBINSTANCE--;
        this.finished = true;
        this.notifyAll();
    }

    /**
     * Return true if the peer is finished.
     *
     * @return true if the peer is finished, false else.
     */
    public boolean isFinished() {
        return this.finished;
    }

    /**
     * On LocalPeers, this method always returns true. This method is here to
     * implement the IPeerRef / ProxyPeerInterfaces, please refer to this
     * classes for more informations.
     *
     * @return true
     */
    public boolean isReachable() {
        return true;
    }

    /**
     * Start the peer.
     */
    public void start() {
        // Whether StayingAliveProcess runs on the pool or blocks this call depends on its
        // isDynamic, as loadProcess decides.
        this.loadProcess(new StayingAliveProcess());
    }

    /**
     * Simulate a crash: dump the local nodes, then mark the local agents and
     * the peer as down.
     */
    public void crash() {
        // The first dump goes to a .bin file while the agents are still up. A second dump to .xml
        // follows once the peer is down. Both calls take the peer's monitor, because
        // serializedLocalNodes is synchronized.
        this.serializedLocalNodes("tmp/" + this.toString().replace(" ", "_") + "_localNodes.bin");
        setState(DelegatedHackObservable.STATE.UNSTABLE);
        setChanged();
        notifyObservers();

        // Agents are only marked DOWN and notified, not killed as in stop. The loop runs over a
        // snapshot so that changes to localAgents during notification do not disturb it.
        for (AbstractLocalAgent a : new ArrayList<AbstractLocalAgent>(localAgents.values())) {
            a.setState(DelegatedHackObservable.STATE.DOWN);
            a.setChanged();
            a.notifyObservers();
        }
        /**
         * Kill the peer.
         */
        setState(DelegatedHackObservable.STATE.DOWN);
        setChanged();
        notifyObservers();

        // The guard stops NBINSTANCE from being lowered twice when crash follows stop, or the
        // other way round.
        if (!this.finished) {
            setFinished();

        }
        // The last peer to finish shuts down the shared pool. Tasks already running go on, but the
        // pool rejects later execute calls, so a peer created afterwards cannot run dynamic
        // processes.
        if (NBINSTANCE == 0) {
            AbstractLocalPeer.POOLPROCESS.shutdown();
        }

        // Records a crash entry in the experiment log named selfstab_ plus this peer, then flushes
        // it at once so the entry survives the peer going down.
        ExperimentLogger.getInstance().writeLog("selfstab_" + this, this, "crash", 1, 0, true, 0, 0, 0);
        ExperimentLogger.getInstance().flushLog("selfstab_" + this);
        // The second dump is taken after the state changes, so it shows the node set as it stands
        // once the peer is down.
        this.serializedLocalNodes("tmp/" + this.toString().replace(" ", "_") + "_localNodes.xml");

    }

    /**
     * Stop the peer: kill its local agents and mark it as down.
     */
    public void stop() {

        // Agents are killed one by one from a snapshot while localAgents is locked. The snapshot
        // keeps the loop independent of the live map.
        synchronized (localAgents) {
            for (AbstractLocalAgent a : new ArrayList<AbstractLocalAgent>(localAgents.values())) {
                a.kill();
            }
        }
        setState(DelegatedHackObservable.STATE.DOWN);
        setChanged();
        notifyObservers();

        if (!this.finished) {
            setFinished();

        }
        if (NBINSTANCE == 0) {
            AbstractLocalPeer.POOLPROCESS.shutdown();
        }

    }

    /**
     * Load a process
     * @param p 
     */
    public void loadProcess(IPeerProcess p) {
        // The peer is set before the process is registered or started, so the process can reach
        // its peer from its first step. A dynamic process runs asynchronously on POOLPROCESS. Any
        // other process runs inside this call, so loadProcess returns only when its run does.
        p.setPeer(this);
        this.peerProcesses.add(p);
        if (p.isDynamic()) {
            AbstractLocalPeer.POOLPROCESS.execute(p);
        } else {
            p.run();
        }
    }

    
    /**
     * Holds one flag per message that awaits an acknowledgement, keyed by message UUID.
     * sendAsyncMessage adds the entry when a response is wanted. ackMessage fills it,
     * resetMessageTimeOut extends it, and waitAndGetPeerMessageResponse removes it.
     */
    private final transient Map<UUID, peerMessageFlag> responses = Collections.synchronizedMap(new HashMap<UUID, peerMessageFlag>());

    public int responsesSize(){
        return responses.size();
    }
    
    /**
     * Holding the map's lock while iterating is needed for a synchronizedMap. The outer lock is
     * the peer's own monitor.
     */
    public synchronized void dumpResponses(){
        synchronized(responses){
            System.out.println("dumpResponses responses.size: "+responsesSize());
            for(peerMessageFlag flag : responses.values()) {
                System.out.println("  flag: "+flag.peerMessage);
            }
        }
    }
    
    /**
     * Acknowledges a processed message only once. The acked flag is set before the ack is sent. A
     * forwarded message is not acknowledged here: the message was forwarded in its processing, and
     * the ack is left to a later peer on its path.
     */
    protected void sendResponse(IPeerMessage m) {
        if (!((AbstractPeerMessage) m).isAcked()) {
            if (!((AbstractPeerMessage) m).isForwarded()) {
                logger.trace("Prox.Ack " + this + " " + m.getMsgUuid() + ".");
                ((AbstractPeerMessage) m).setAcked(true);
                // A proxy to the original sender is created and its ackMessage called, which
                // delivers m, with its response, into the sender's responses map.
                FactoryPeer.createProxyPeerFromIPeerRef(m.getSenderPeer(), this).ackMessage(m.getMsgUuid(), m);

            } else {
                logger.trace("Forwarded " + this + " " + m.getMsgUuid() + ".");
            }
        } else {
            logger.trace("Still acked " + this + " " + m.getMsgUuid() + ".");
        }
    }

    /**
     * Lock order is responses first, then the flag, the same as in resetMessageTimeOut. Storing m
     * in the flag and calling notifyAll wakes the thread blocked in waitAndGetPeerMessageResponse.
     * The end timestamp is set before the lookup, even when the ack turns out not to be awaited.
     */
    public void ackMessage(UUID msgUuid, IPeerMessage m) {
        ((AbstractPeerMessage) m).setEnd(System.currentTimeMillis());
        synchronized (responses) {
            if (responses.containsKey(msgUuid)) {
                peerMessageFlag flag = responses.get(msgUuid);
                logger.trace("Inst.Ack " + this + " " + msgUuid + ".");
                synchronized (flag) {
                    flag.peerMessage = m;
                    flag.notifyAll();
                }
                return;
            }
        }
        // This is reached when no one registered the message for a response, or when the waiter
        // has already timed out and removed its entry.
        logger.warn("Can't ack msg, not waiting ack! " + m.getClass().getSimpleName() + " (" + msgUuid + ").");
    }

    /**
     * A forwarding peer calls this on the sender so that each hop restarts the sender's countdown
     * instead of using it up.
     */
    public void resetMessageTimeOut(UUID msgUuid, IPeerMessage m) {
        synchronized (responses) {
            if (responses.containsKey(msgUuid)) {
                peerMessageFlag flag = responses.get(msgUuid);
                logger.trace("Inst.resetTimeOut " + this + " " + m.getMsgUuid() + ".");
                synchronized (flag) {
                    flag.resetTimeOut();
                }
                return;
            }
        }
        logger.warn("Can't reset timeout, not waiting! " + m.getClass().getSimpleName() + " (" + msgUuid + ").");
    }

    /**
     * For a message with a non-zero timeout, the original sender is told to reset its wait before
     * the message moves on. Marking the message as forwarded makes sendResponse on this peer skip
     * the ack. The forward count goes up by one for each hop.
     */
    public void forwardMessage(IPeerRef to, IPeerMessage m) {
        if (m.getTimeout() != 0) {
            logger.trace("Prox.resetTimeOut " + this + " " + m.getMsgUuid() + ".");
            FactoryPeer.createProxyPeerFromIPeerRef(m.getSenderPeer(), this).resetMessageTimeOut(m.getMsgUuid(), m);
        }
        ((AbstractPeerMessage) m).setForwarded(true);
        ((AbstractPeerMessage) m).increaseNbFwd();
        this.push(to, m);
    }

    public void sendAsyncMessage(IPeerRef to, IPeerMessage m) {
        sendAsyncMessage(to, m, false);
    }

    /**
     * The flag is registered before push so that even an immediate ack finds its entry in
     * responses.
     */
    public void sendAsyncMessage(IPeerRef to, IPeerMessage m, boolean waitAResponse) {
        m.setSenderPeer(this);
        m.setNeedToBeAck(waitAResponse);

        if (waitAResponse) {
            responses.put(m.getMsgUuid(), new peerMessageFlag());
        }
        push(to, m);
    }

    /**
     * Blocks until the ack arrives or the message timeout runs out. When the remote side put an
     * Exception in the response, its message is rethrown here as BadDistantOperationSbamException,
     * and any other response object is returned as is.
     */
    public Object sendSyncMessage(IPeerRef to, IPeerMessage m) throws BadDistantOperationSbamException, TimeOutSbamException {
        sendAsyncMessage(to, m, true);
        IPeerMessage ackM = waitAndGetPeerMessageResponse(m);
        Object response = ackM.getResponse();
        if (response instanceof Exception) {
            throw new BadDistantOperationSbamException(((Exception) response).getMessage());
        }
        return response;
    }

    /**
     * Runs on the caller's thread. Clearing forwarded first makes sendResponse acknowledge the
     * message unless processMessage forwards it again.
     */
    public void localProcessPeerMessage(final IPeerMessage m) {
        ((AbstractPeerMessage) m).setForwarded(false);
        m.setLocalPeer(this);

        // UnAckedMessage and messages that need no ack are processed without any response. The
        // single | evaluates both operands.
        if (m instanceof UnAckedMessage | !m.needToBeAck()) {
            m.processMessage();
        } else if (m instanceof IPeerMessage) {
            m.processMessage();
            sendResponse(m);
        } else {
            logger.error("Trying to process something that is not a message.");
        }
    }

    /**
     * Same dispatch as localProcessPeerMessage, but the forwarded flag is left as it came. The
     * chosen Runnable runs synchronously on the caller's thread. Any Throwable is logged and
     * swallowed, so the caller never sees a processing failure.
     */
    public void processPeerMessage(final IPeerMessage m) {
        try {
            m.setLocalPeer(this);

            Runnable r = null;

            if (m instanceof UnAckedMessage | !m.needToBeAck()) {
                r = new Runnable() {
                    @Override
                    public void run() {
                        m.processMessage();
                    }
                };

            } else if (m instanceof IPeerMessage) {


                r = new Runnable() {
                    @Override
                    public void run() {
                        m.processMessage();
                        sendResponse(m);

                    }
                };

            } else {
                logger.error("Trying to process something that is not a message.");
                return;
            }

            r.run();

        } catch (Throwable e) {
            logger.error("Problem in PeerMessage processing.");
            e.printStackTrace();
        }
    }

    /**
     * A null timeout on the message becomes 0, which waits with no limit.
     */
    public <M extends IPeerMessage> M waitAndGetPeerMessageResponse(M q) throws TimeOutSbamException {
        if (q.getTimeout() != null) {
            return waitAndGetPeerMessageResponse(q, q.getTimeout());
        } else {
            return waitAndGetPeerMessageResponse(q, 0);
        }
    }

    /**
     * The flag is fetched and locked, and an ack that is already there is taken at once. With
     * timeout 0 the method waits until a message arrives. Otherwise it waits in slices of
     * timeToWait, which actualizeTimeToWait recomputes after each wake. The result is cast to q's
     * runtime class, so the ack must be of the same class, or Class.cast throws
     * ClassCastException. For example, with timeout 5000 and no ack, the loop ends once timeToWait
     * drops to zero, and TimeOutSbamException is thrown.
     */
    public <M extends IPeerMessage> M waitAndGetPeerMessageResponse(M q, long timeout) throws TimeOutSbamException {
        long startWaitingAt = System.currentTimeMillis(), stopWaitingAt = 0;
        @SuppressWarnings("unchecked")
        Class<M> c = (Class<M>) q.getClass();
        M ret = null;
        peerMessageFlag flag = responses.get(q.getMsgUuid());
        synchronized (flag) {
            flag.timeout = timeout;
            // An ack may arrive between push and this point, because the flag was registered
            // before the send.
            ret = c.cast(flag.peerMessage);
            if (timeout == 0) {
                while (ret == null) {
                    try {
                        // wait releases the flag's monitor, so ackMessage can store the message.
                        // The loop re-checks after every wake, and an interruption is logged and
                        // waiting goes on.
                        flag.wait();
                    } catch (InterruptedException ex) {
                        java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    ret = c.cast(flag.peerMessage);

                }
            } else {
                flag.resetTimeOut();
                // Leaves the loop when the ack is there or the time left is used up. A
                // resetMessageTimeOut from a forwarding peer can lengthen the wait while it runs.
                while (ret == null && flag.timeToWait > 0) {
                    try {
                        flag.wait(flag.timeToWait);
                    } catch (InterruptedException ex) {
                        java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    ret = c.cast(flag.peerMessage);
                    flag.actualizeTimeToWait();
                }
                // Set only in the timed branch. The untimed branch cannot leave its loop with a
                // null result, so it never needs this value.
                stopWaitingAt = System.currentTimeMillis();
            }
        }
        // The entry is removed whether or not an ack came, once the flag is released: ackMessage
        // and resetMessageTimeOut lock responses before the flag. An ack that arrives after this
        // point finds no flag and is only logged as not awaited.
        responses.remove(q.getMsgUuid());
        // On timeout, the message's end time is set, the elapsed milliseconds are logged under
        // timeout_ plus this peer and flushed, and then the exception is thrown.
        if (ret == null) {
            ((AbstractPeerMessage) q).setEnd(stopWaitingAt);
            ExperimentLogger.getInstance().writeLog("timeout_" + this, this, q.getClass().getSimpleName(), q.getReceiverPeer(), stopWaitingAt - startWaitingAt);
            ExperimentLogger.getInstance().flushLog("timeout_" + this);
            throw new TimeOutSbamException("Time out! for request " + q.getClass().getSimpleName() + " (" + q.getMsgUuid() + ") to " + q.getReceiverPeer() + ".");
        }
        return ret;
    }

    public List<IPeerProcess> getPeerProcesses() {
        return this.peerProcesses;
    }

    /**
     * Returns the first registered process that is an instance of p, waiting on its monitor until
     * it reports initialized. The wait releases only pp's monitor, so peerProcesses stays locked
     * meanwhile, and loadProcess calls on other threads block until this returns.
     */
    public <T extends IPeerProcess> T getPeerProcess(Class<T> p) throws SbamException {
        try {
            synchronized (peerProcesses) {
                for (IPeerProcess pp : peerProcesses) {
                    if (p.isInstance(pp)) {
                        synchronized (pp) {
                            while (!pp.isInitialized()) {
                                try {
                                    logger.info("The process " + pp + " is not yet initialized on " + this + ".");
                                    new Exception().printStackTrace();
                                    pp.wait();
                                    logger.info("The process " + pp + " is NOW initialized.");
                                } catch (InterruptedException ex) {
                                    java.util.logging.Logger.getLogger(AbstractLocalPeer.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                        return (T) pp;
                    }
                }
            }
        } catch (NullPointerException ex) {
            logger.error("No peerProcesses " + p + " on " + this + "!", ex);
        }

        // Reached when no registered process matches p.
        throw new SbamException(this + " doesn't process " + p + ".");
    }

    /**
     * All observer operations go to the DelegatedHackObservable, since the peer already extends
     * AbstractPeerRef and cannot also extend an observable class.
     */
    @Override
    public void addObserver(Observer o) {
        this.observable.addObserver(o);
    }

    @Override
    public void deleteObserver(Observer o) {
        this.observable.deleteObserver(o);
    }

    @Override
    public final void notifyObservers() {
        this.observable.notifyObservers();
    }

    public final void notifyObservers(Object arg) {
        this.observable.notifyObservers(arg);
    }

    @Override
    public final void setChanged() {
        this.observable.hackSetChanged();
    }

    public final void setState(DelegatedHackObservable.STATE state) {
        this.observable.setState(state);
    }

    @Override
    public DelegatedHackObservable.STATE getState() {
        return this.observable.getState();
    }

    public DelegatedHackObservable getObservable() {
        return this.observable;
    }
    /**
     * Caches one ProxyPeer per peer reference. Entries are created on first use by getNeighbor and
     * are never removed here.
     */
    private final transient Map<IPeerRef, ProxyPeer> neighbors = Collections.synchronizedMap(new HashMap<IPeerRef, ProxyPeer>());

    /**
     * Returns the synchronized map's live values view, so later additions show up in it.
     */
    public Collection<ProxyPeer> getNeighbors() {
        return this.neighbors.values();
    }

    /**
     * Checking and inserting under the map's lock makes concurrent callers for the same peer share
     * one proxy. The read after the block is safe because entries are not removed.
     */
    public ProxyPeer getNeighbor(IPeerRef p) {
        synchronized (neighbors) {
            if (!neighbors.containsKey(p)) {
                neighbors.put(p, new ProxyPeer(p, this));
            }
        }
        return this.neighbors.get(p);
    }

    /**
     * Takes the first element of a one-element random selection. The null group filter is passed
     * through to getRandomPeer(int, PEERGROUP[]).
     */
    public IPeerRef getRandomPeer() {
        return getRandomPeer(1).get(0);
    }

    public List<IPeerRef> getRandomPeer(int size) {
        return getRandomPeer(size, null);
    }

    public IPeerRef getRandomPeer(FactoryPeer.PEERGROUP[] peergroups) {
        return getRandomPeer(1, peergroups).get(0);
    }

    /**
     * Makes a tmp directory when missing and writes the PfConfigService configuration to the fixed
     * path tmp/pf_config.xml, which each call overwrites. It returns that path, or the string
     * error when an IOException occurs.
     */
    public String serializeConfig() {
        try {
            if (!new File("tmp").exists()) {
                new File("tmp").mkdir();
            }
            String tmpPfFileName = "tmp/pf_config.xml";
            
            PfConfigService.getInstance().serialize(new File(tmpPfFileName));
            return tmpPfFileName;
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(AbstractLocalPeer.class.getName()).log(Level.SEVERE, null, ex);
            return "error";
        }
    }

    /**
     * getSelfStabilizationProcess returns null when no such process is loaded.
     */
    public int selfstabNodes(){
        return getSelfStabilizationProcess().selfstabNodes();
    }

    
    
    //////////// AGENTS
    private final transient Map<UUID, AbstractLocalAgent> localAgents = Collections.synchronizedMap(new HashMap<UUID, AbstractLocalAgent>());
    /**
     * Agents removed through removeLocalAgent stay here, so a lookup can tell an agent that left
     * this peer from one it has never hosted.
     */
    private final transient Map<UUID, AbstractLocalAgent> localCachedAgents = Collections.synchronizedMap(new HashMap<UUID, AbstractLocalAgent>());
    /**
     * Maps a node key to its agent UUID, which getNode then resolves through localAgents.
     * addLocalNode fills it and removeLocalAgent clears it.
     */
    private final transient Map<String, UUID> localNodesUuid = Collections.synchronizedMap(new HashMap<String, UUID>());
    /**
     * The two scheduler fields are created lazily by their getters. A non-null field is what makes
     * the peer report itself as that scheduler's hoster.
     */
    private transient UserJobScheduler userJobScheduler;
    private transient PilotJobScheduler pilotJobScheduler;
    private transient SelfStabilizationProcess selfStabilizationProcess;

    @Deprecated
    public Map<UUID, AbstractLocalAgent> getLocalAgents() {
        return localAgents;
    }
    
    /**
     * A second agent with the same UUID replaces the first.
     */
    public synchronized void addLocalAgent(AbstractLocalAgent a) {
        localAgents.put(a.getUuid(), a);
    }
    
    /**
     * Registers only the key-to-UUID mapping. getNode returns the node only once the agent itself
     * is also in localAgents.
     */
    public synchronized void addLocalNode(LocalNode ln) {
        localNodesUuid.put(ln.getKey(), ln.getUuid());
    }
    
    /**
     * The agent goes into the cache before it leaves localAgents. For a LocalNode, its key mapping
     * is dropped as well.
     */
    public synchronized void removeLocalAgent(AbstractLocalAgent a) {
        localCachedAgents.put(a.getUuid(), a);
        localAgents.remove(a.getUuid());
        if (a instanceof LocalNode) {
            LocalNode ln = LocalNode.class.cast(a);
            localNodesUuid.remove(ln.getKey());
        }
    }

    public IAgent getLocalAgent(UUID uuid) throws UnreferencedAgentSbamException {
        return getLocalAgent(uuid, false);
    }
    
    /**
     * The agent is looked up in localAgents first. With lookInTheCache true, an agent found only
     * in the cache is returned. With it false, such an agent raises
     * NoLongerReferencedAgentSbamException, and an unknown UUID raises
     * NotYetReferencedAgentSbamException either way.
     */
    public IAgent getLocalAgent(UUID uuid, boolean lookInTheCache) throws UnreferencedAgentSbamException {
        IAgent la = localAgents.get(uuid);
        if (la == null) {
            if (lookInTheCache) {
                la = localCachedAgents.get(uuid);
            }
            if (la == null) {
                la = localCachedAgents.get(uuid);
                if (la != null) {
                    throw new NoLongerReferencedAgentSbamException("Local agent " + uuid + " no longer hosted by " + this + ".");
                }
                throw new NotYetReferencedAgentSbamException("Local agent " + uuid + " not yet hosted by " + this + ".");
            }
        }
        // If the agent is not initialized, this waits once on its monitor and returns after the
        // first notification.
        synchronized (la) {
            if (!la.isInitailized()) {
                try {
                    la.wait();
                } catch (InterruptedException ex) {
                    java.util.logging.Logger.getLogger(AbstractLocalPeer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        
        return la;
    }

    /**
     * A known key whose agent is missing from localAgents yields null, since casting null
     * succeeds.
     */
    public synchronized LocalNode getNode(String k) throws NotYetReferencedAgentSbamException {
        if (localNodesUuid.containsKey(k)) {
            return LocalNode.class.cast(localAgents.get(localNodesUuid.get(k)));
        } else {
            throw new NotYetReferencedAgentSbamException("Node keyed " + k + " not hosted by " + this + ".");
        }
    }
    
    public Map<String, UUID> getLocalNodesUuid() {
        return localNodesUuid;
    }

    /**
     * isAssignableFrom holds when c is the named class or one of its supertypes, and the branches
     * are tried in order. For example, c set to IPilotJobScheduler.class matches the first branch.
     * Asking for a scheduler creates it, which turns this peer into its hoster. An unmatched class
     * logs a warning and returns null.
     */
    public <T extends IAgentRef> T getRandomAgent(Class<T> c) {
        if (c.isAssignableFrom(PilotJobScheduler.class)) {
            return c.cast(getPilotJobScheduler());
        } else if (c.isAssignableFrom(UserJobScheduler.class)) {
            return c.cast(getUserJobScheduler());
        } else if (c.isAssignableFrom(INode.class)) {
            return c.cast(getRandomLocalNode());
        }
        logger.warn("Could get Agent of class " + c + ".");
        new Exception().printStackTrace();
        return null;
    }

    /**
     * isPjSchedulerHoster becomes true on the first call here, including indirect calls through
     * getRandomAgent.
     */
    public IPilotJobScheduler getPilotJobScheduler() {
        if (pilotJobScheduler == null) {
            this.pilotJobScheduler = new PilotJobScheduler(this);
        }
        return this.pilotJobScheduler;
    }

    public Boolean isPjSchedulerHoster() {
        return this.pilotJobScheduler != null;
    }

    public IUserJobScheduler getUserJobScheduler() {
        if (userJobScheduler == null) {
            this.userJobScheduler = new UserJobScheduler(this);
        }
        return this.userJobScheduler;
    }

    public Boolean isUjSchedulerHoster() {
        return this.userJobScheduler != null;
    }

    /**
     * Serializable snapshot of the dumped nodes together with the peer that wrote them. reify uses
     * that peer to drop links that pointed back to it.
     */
    private static class DumpedNodes implements Serializable {

        List<DumpedNode> serializedLocalNodes;
        IPeerRef oldPeer;

        public DumpedNodes(List<DumpedNode> serializedLocalNodes, IPeerRef oldPeer) {
            this.serializedLocalNodes = serializedLocalNodes;
            this.oldPeer = oldPeer;
        }

        private int size() {
            return serializedLocalNodes.size();
        }

        private void reify(AbstractLocalPeer localPeer) {
            for (DumpedNode dumpNode : serializedLocalNodes) {
                dumpNode.reify(localPeer, oldPeer);
            }
        }
    }

    /**
     * One node's key, parent, children and resources as they stood at dump time.
     */
    private static class DumpedNode implements Serializable {

        private final String key;
        private final List<INodeRef> children;
        private final INodeRef parent;
        private final List<Serializable> resources;

        public DumpedNode(LocalNode localnode) {
            this.key = localnode.getKey();
            this.parent = localnode.getParent();
            // The children are copied into a new list, so later changes to the node's children do
            // not reach the dump.
            this.children = new ArrayList<INodeRef>();
            for (INodeRef child : localnode.getChildren()) {
                children.add(child);
            }
            this.resources = localnode.getResources();
        }

        /**
         * Creates or fetches the node with the dumped key on the new peer and adds the resources.
         * A parent that lived on the old peer is cleared. Children on the old peer are skipped,
         * and the others are attached as proxies.
         */
        private void reify(AbstractLocalPeer localPeer, IPeerRef oldPeer) {
            LocalNode la = FactoryNode.createOrGetLocalNode(key, this.parent, localPeer, true);
            la.addResources(this.resources);
            if (this.parent.getHost().equals(oldPeer)) {
                la.setParent(null);
            }
            for (INodeRef child : this.children) {
                if (!child.getHost().equals(oldPeer)) {
                    la.addChildOneShot(FactoryNode.createProxyNodeFromINodeRef(child, localPeer));
                }
            }
        }
    }

    /**
     * Runs under the peer's monitor and the localAgents lock. Only nodes holding at least one
     * resource are dumped, and an agent that cannot be resolved is logged and skipped. After the
     * file is written, an empty marker file named filename plus .end_of_serialization.txt is
     * created.
     */
    public synchronized void serializedLocalNodes(String filename) {
        synchronized (localAgents) {
            List<DumpedNode> serializedLocalNodes = new ArrayList<DumpedNode>();
            for (Iterator<Map.Entry<String, UUID>> it = this.getLocalNodesUuid().entrySet().iterator(); it.hasNext();) {
                try {
                    LocalNode localNode = LocalNode.class.cast(this.getLocalAgent(it.next().getValue()));
                    if (localNode.getResources().size() > 0) {
                        serializedLocalNodes.add(new DumpedNode(localNode));
                    }
                } catch (UnreferencedAgentSbamException ex) {
                    java.util.logging.Logger.getLogger(AbstractLocalPeer.class.getName()).log(Level.SEVERE, null, ex);
                }
            
            }

            DumpedNodes dumpedNodes = new DumpedNodes(serializedLocalNodes, this);
            logger.info("serializing " + dumpedNodes.size() + " nodes into " + filename + ".");
            FileSerializerService.getInstance().toFile(dumpedNodes, filename);
            try {
                File f = new File(filename + ".end_of_serialization.txt");
                f.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            
            logger.trace("end of serialization into " + filename + ".");
        }
    }

    /**
     * Reads the dump back, casts it to DumpedNodes, rebuilds its nodes on this peer, and then
     * creates the marker file filename plus .end_of_reification.txt.
     */
    public void reifyLocalNodes(String filename) {
        logger.info("reifying nodes from " + filename + ".");
        DumpedNodes dumpedNodes = (DumpedNodes) FileSerializerService.getInstance().fromFile(filename);
        dumpedNodes.reify(this);
        try {
            File f = new File(filename + ".end_of_reification.txt");
            f.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        logger.trace("end of reification nodes from " + filename + ".");
    }

    public boolean isSelfStabilizationProcessStarted() {
        synchronized (peerProcesses) {
            for (IPeerProcess pp : peerProcesses) {
                if (SelfStabilizationProcess.class.isInstance(pp)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Being synchronized, two concurrent callers cannot both find the process missing and load it
     * twice.
     */
    public synchronized void startSelfStabilizationProcess() {
        if (!isSelfStabilizationProcessStarted()) {
            this.loadProcess(new SelfStabilizationProcess());
        }
    }

    /**
     * A successful lookup is cached. A failed one returns null without caching, so later calls try
     * again. The lookup blocks until the process is initialized.
     */
    public synchronized SelfStabilizationProcess getSelfStabilizationProcess() {
        if (selfStabilizationProcess == null) {
            try {
                selfStabilizationProcess = getPeerProcess(SelfStabilizationProcess.class);
            } catch (SbamException ex) {
                this.logger.warn("SelfStabilization process not loaded on " + this + ".");
                return null;
            }
        }
        return selfStabilizationProcess;
    }

    /**
     * Caches, by name, the special agent obtained from getSpecialPeer. Entries are never replaced,
     * so each name is resolved only once per peer.
     */
    private transient Map<String, IAgent> specialAgents = Collections.synchronizedMap(new HashMap<String, IAgent>());

    public synchronized IAgent getSpecialAgent(String s) throws ElectionSbamException {
        if (!specialAgents.containsKey(s)) {
            // When this peer is the special peer, the agent is created locally. Otherwise the
            // remote peer is asked for its agent, and the result is cached.
            IPeer specialPeer = FactoryPeer.createProxyPeerFromIPeerRef(getSpecialPeer(s), this);
            if (this.equals(specialPeer)) {
                IAgent specialAgent = FactoryAgent.createSpecialAgent(s, this);
                specialAgents.put(s, specialAgent);
            } else {
                specialAgents.put(s, specialPeer.getSpecialAgent(s));
            }
        }
        return specialAgents.get(s);
    }

    /**
     * Cached root node. resetRootNode clears it, so getSpecialPeer("Root") is consulted again.
     */
    private transient INode rootNode;

    public synchronized INode resetRootNode() throws ElectionSbamException {
        rootNode = null;
        return getRootNode();
    }

    public synchronized INode getRootNode() throws ElectionSbamException {
        if (rootNode == null) {
            IPeer rootPeer = FactoryPeer.createProxyPeerFromIPeerRef(getSpecialPeer("Root"), this);

            if (this.equals(rootPeer)) {
                // The root node on its own peer is the local node with the empty key and a null
                // parent.
                rootNode = FactoryNode.createOrGetInitializedLocalNode("", null, this);
            } else {
                // A remote root is obtained by asking the root peer, as an INodeHoster, for its
                // root node, which is then wrapped in a local proxy.
                rootNode = FactoryNode.createProxyNodeFromINodeRef(((INodeHoster) rootPeer).getRootNode(), this);
            }
        }
        return rootNode;
    }

    /**
     * With one hosted node, that node is returned. With several, RNGService picks an index between
     * 0 and size minus 1. With none, a proxy to the root node is returned. Lookup failures are
     * logged and give null.
     */
    public INode getRandomLocalNode() {
        if (getLocalNodesUuid().size() == 1) {
            try {
                return INode.class.cast(getLocalAgent(UUID.class.cast(getLocalNodesUuid().values().toArray()[0])));
            } catch (UnreferencedAgentSbamException ex) {
                java.util.logging.Logger.getLogger(AbstractLocalPeer.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
        } else {
            if (getLocalNodesUuid().size() > 1) {
                try {
                    return INode.class.cast(getLocalAgent(UUID.class.cast(getLocalNodesUuid().values().toArray()[RNGService.getInstance().getRandomInt(0, getLocalNodesUuid().size() - 1)])));
                } catch (UnreferencedAgentSbamException ex) {
                    java.util.logging.Logger.getLogger(AbstractLocalPeer.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }
            } else {
                try {
                    return FactoryNode.createProxyNodeFromINodeRef(getRootNode(), this);
                } catch (ElectionSbamException ex) {
                    logger.error(ex.getMessage(), ex);
                    return null;
                }
            }
        }
    }

    /**
     * This depends on getSelfStabilizationProcess, so it can block while the process initializes.
     */
    public Boolean isNodeHoster() {
        return getSelfStabilizationProcess() != null;
    }

    /**
     * Each hosted node is added as a child of a node drawn at random over the whole DLPT. Failures
     * to resolve a local node are logged, and the loop goes on.
     */
    public synchronized void changeParent4ARandomOne() {
        for (Iterator<Map.Entry<String, UUID>> it = this.getLocalNodesUuid().entrySet().iterator(); it.hasNext();) {
            try {
                LocalNode n = LocalNode.class.cast(this.getLocalAgent(it.next().getValue()));
                INode rndNode = getRandomNodeOverEntireDlpt();
                rndNode.addChild(n);
            } catch (UnreferencedAgentSbamException ex) {
                java.util.logging.Logger.getLogger(AbstractLocalPeer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Picks a random peer in the NODEHOSTER group, asks it for a random local node, and wraps the
     * result in a proxy for this peer.
     */
    public INode getRandomNodeOverEntireDlpt() {
        INodeHoster knownNodeHoster = (INodeHoster) FactoryPeer.createProxyPeerFromIPeerRef(getRandomPeer(new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.NODEHOSTER}), this);
        return FactoryNode.createProxyNodeFromINodeRef(knownNodeHoster.getRandomLocalNode(), this);
    }

    /**
     * Takes the node n over from its hoster: a node with n's key, parent, resources and children
     * is made here, takes n's place among its parent's children, then n is killed. It is
     * initialized only once all that is done.
     */
    public void hostThisNode(INode n) {
        ProxyNode old = FactoryNode.createProxyNodeFromINodeRef(n, this);
        // The node is created with false as the last argument. setInitialized below is what
        // finally marks it usable.
        LocalNode moved = FactoryNode.createOrGetLocalNode(n.getKey(), n.getParent(), this, false);
        try {
            moved.addResources(old.getResources());
            for (INodeRef child : old.getChildren()) {
                moved.addChild(child);
            }
            ProxyNode parent = moved.getParent();
            // The parent is relinked only when the moved node has a parent.
            if (!parent.isNull()) {
                // The old child is removed before the new one is added, so the parent never lists
                // both.
                parent.removeChild(old);
                parent.addChildOneShot(FactoryNode.createProxyNodeFromINodeRef(moved, this));
            }
            old.kill();
        } catch (SbamException ex) {
            logger.error("Could not take node " + n.getKey() + " over from " + n.getHost() + ": " + ex.getMessage());
        }
        // This runs even after a failure, so threads waiting in getLocalAgent for this node are
        // released either way.
        moved.setInitialized();
    }

    /**
     * Always throws UnsupportedOperationException.
     */
    public void sendThisNodeTo(INodeRef n, INodeHoster p) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    public transient List<INode> localNodes = Collections.synchronizedList(new ArrayList<INode>());
    
    /**
     * This and the next two methods delegate to the configuration service instance obtained for
     * this peer.
     */
    public Map<String, List<String>> getSites(){
        return G5KFakeConfigurationService.getInstance(this).getKnowSites();
    }
    
    public void setSites(String site){
    	G5KFakeConfigurationService.getInstance(this).knowThisUniqueSite(site);
    }
    
    public void printG5kConf(){
    	G5KFakeConfigurationService.getInstance(this).printG5kConf();
    }
    
    public void loadGraphObserver() {
        this.loadProcess(new GraphObserverPeerProcess());
    }
    
    /**
     * Loads a new SelfStabilizationProcess without the started check made by
     * startSelfStabilizationProcess.
     */
    public void runSelfStabilization() {
        this.loadProcess(new SelfStabilizationProcess());
    }
    
    /**
     * Flips the debug flag held by PfConfigService, a setting shared through its getInstance.
     */
    public void toggleDebug() {
        if (PfConfigService.getInstance().getDebug()) {
            PfConfigService.getInstance().setDebug(false);
        } else {
            PfConfigService.getInstance().setDebug(true);
        }
    }
    
    /**
     * Both AddRandomNode overloads are aliases of floodRandom, with a default count of 1.
     */
    public void AddRandomNode() {
        floodRandom(1);
    }
    
    public void AddRandomNode(int i) {
        floodRandom(i);
    }
    
    public void floodRandom() {
        floodRandom(1);
    }

    /**
     * The count i is passed unchanged to InsertionFlooderService together with this peer.
     */
    public void floodRandom(int i) {
        InsertionFlooderService.getInstance().floodRandom(this, i);
    }

    /**
     * Works like serializeConfig, writing to tmp/g5k_config.xml and returning that path or error.
     */
    public String serializeG5kConfig() {
        try {
            if (!new File("tmp").exists()) {
                new File("tmp").mkdir();
            }
            String tmpG5kFileName = "tmp/g5k_config.xml";
            G5KFakeConfigurationService.getInstance(this).serialize(new File(tmpG5kFileName));
            return tmpG5kFileName;
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(AbstractLocalPeer.class.getName()).log(Level.SEVERE, null, ex);
            return "error";
        }
    }

    public void loadG5kConfig(String tmpG5kFileName) {
        G5KFakeConfigurationService.getInstance(this).loadConfig(new File(tmpG5kFileName));
    }

    public Boolean isStable() {
        return this.getSelfStabilizationProcess().isStable();
    }
    
    /**
     * The prefix-scoring variant is the one in use.
     */
    public synchronized LocalNode getBestLocalNode(String target, String source) {
        return getBestLocalNodeOld(target, source);
    }
    
    /**
     * First shortens target down to its common prefix with source, then lengthens that prefix
     * toward source, and returns the first hosted key found. For example, with target abcd and
     * source abx, the candidates are abcd, abc, ab, then abx. getNode failures are logged and the
     * search goes on. The result is null when no candidate is hosted.
     */
    public synchronized LocalNode getBestLocalNodeNew(String target, String source) {
        System.out.println("source:" + source + ", target:" + target);

        String gcp = Utils.computeGreatestCommonPrefix(target, source);

        // Shorten the target down to the common prefix, looking for a hosted key
        for (int i = 0; i <= target.length() - gcp.length(); i++) {
            String candidate = target.substring(0, target.length() - i);
            
            System.out.println(" 1 candidate:" + candidate);
            if (getLocalNodesUuid().containsKey(candidate)) {
                try {
                    System.out.println(" Match:" + candidate);
                    return getNode(candidate);
                } catch (NotYetReferencedAgentSbamException ex) {
                    logger.error(ex.getMessage());
                }
            }
        }
        
        // Then extend the common prefix towards the source
        for (int i = 1; i <= source.length() - gcp.length(); i++) {
            String candidate = source.substring(0, gcp.length() + i);
            
            System.out.println(" 2 candidate:" + candidate);
            if (getLocalNodesUuid().containsKey(candidate)) {
                try {
                    System.out.println(" Match:" + candidate);
                    return getNode(candidate);
                } catch (NotYetReferencedAgentSbamException ex) {
                    logger.error(ex.getMessage());
                }
            }
        }
        
        return null;
    }
    
    /**
     * Scans every hosted key and keeps the one with the longest common prefix with target,
     * starting from source's common prefix. A tie goes to the shorter key. For example, with
     * target abcd and hosted keys ab and abx, both share ab, so the result is ab. A key is skipped
     * when isPrefixOf(theBetterKey, key) holds and key is not itself a prefix of target. The
     * result is null when no key beats source's common prefix.
     */
    public synchronized LocalNode getBestLocalNodeOld(String target, String source) {
        LocalNode theBetter = null;
        String theBetterKey = source;

        String gcp = Utils.computeGreatestCommonPrefix(target, source);

        for (Iterator<Map.Entry<String, UUID>> it = this.getLocalNodesUuid().entrySet().iterator(); it.hasNext();) {
            try {
                // Iterate over all the local DLPT Nodes
                Map.Entry<String, UUID> e = it.next();

                String candidateToBeTestKey = e.getKey();

                String gcpToBeTest = Utils.computeGreatestCommonPrefix(candidateToBeTestKey, target);

                if (!(Utils.isPrefixOf(theBetterKey, candidateToBeTestKey) && gcpToBeTest.length() != candidateToBeTestKey.length())) {

                    if (gcpToBeTest.length() > gcp.length()) {
                        theBetter = LocalNode.class.cast(getLocalAgent(e.getValue()));
                        theBetterKey = theBetter.getKey();
                        gcp = gcpToBeTest;
                    } else if (gcpToBeTest.length() == gcp.length() && candidateToBeTestKey.length() < theBetterKey.length()) {
                        theBetter = LocalNode.class.cast(getLocalAgent(e.getValue()));
                        theBetterKey = theBetter.getKey();
                        gcp = gcpToBeTest;
                    }
                }
            } catch (UnreferencedAgentSbamException ex) {
                logger.warn(ex.getMessage());
            }
        }
        return theBetter;
    }

    /**
     * Returns the keys of hosted nodes that hold at least one resource, in the map's iteration
     * order.
     */
    public List<String> getAllNotEmptyKeys() {
        List<String> services = new ArrayList<String>();
        for (UUID uuid : localNodesUuid.values()) {
            LocalNode ln = (LocalNode) localAgents.get(uuid);
            if (!ln.getResources().isEmpty()) {
                services.add(ln.getKey());
            }
        }
        return services;
    }
    /**
     * Null until setPilotServices supplies a list. getPilotServices blocks on the peer's monitor
     * until then.
     */
    List<String> pilotServices = null;
    
    public synchronized List<String> getPilotServices(){
        // The loop makes any other notifyAll on this monitor, such as the one in setFinished, only
        // wake the caller to check again.
        while(pilotServices == null){
            try {
                this.wait();
            } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(AbstractLocalPeer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return pilotServices;
    }
    
    /**
     * Setting null also wakes waiters, but they go back to waiting.
     */
    public synchronized void setPilotServices(List<String> pilotServices) {
        this.pilotServices = pilotServices;
        notifyAll();
    }
}
