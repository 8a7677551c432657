/*
 * Stands in for a remote peer by turning each supported operation into a message object that the
 * local IplPeer sends to the wrapped peer reference. Queries go through sendSyncMessage and cast
 * the reply, while commands go through sendAsyncMessage and return without waiting for any result.
 * Most query methods log remote failures and then return null, or an empty list for key and
 * service lists, so callers must handle missing results. Reachability answers are cached for
 * timetolive milliseconds, and a peer that fails badly is banished for as long as the proxy
 * exists. Operations with no remote form throw UnsupportedOperationException.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IAgent;
import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.api.IPeerProcess;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.messages.AckPeerMessageMessage;
import fr.inria.graal.sbam.core.messages.CrashPeerMessage;
import fr.inria.graal.sbam.core.messages.GetLocalAgentMessage;
import fr.inria.graal.sbam.core.messages.GetRandomAgentMessage;
import fr.inria.graal.sbam.core.messages.GetRandomPeerMessage;
import fr.inria.graal.sbam.core.messages.GetSpecialPeerMessage;
import fr.inria.graal.sbam.core.messages.IsReachableMessage;
import fr.inria.graal.sbam.core.messages.LoadProcessMessage;
import fr.inria.graal.sbam.core.messages.ResetMessageTimeOutMessage;
import fr.inria.graal.sbam.core.messages.SendAsyncMsgMessage;
import fr.inria.graal.sbam.core.messages.SendSyncMsgMessage;
import fr.inria.graal.sbam.core.messages.StartSelfStabMessage;
import fr.inria.graal.sbam.core.messages.StopPeerMessage;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.FactoryNode;
import fr.inria.graal.sbam.dlpt.messages.GetNodeMessage;
import fr.inria.graal.sbam.dlpt.messages.GetRandomNodeMessage;
import fr.inria.graal.sbam.dlpt.messages.GetRootNodeMessage;
import fr.inria.graal.sbam.dlpt.messages.GetSpecialAgentMessage;
import fr.inria.graal.sbam.dlpt.messages.HostThisNodeMessage;
import fr.inria.graal.sbam.dlpt.messages.IsNodeHosterMessage;
import fr.inria.graal.sbam.dlpt.messages.IsSubRootMessage;
import fr.inria.graal.sbam.dlpt.messages.SendThisNodeToMessage;
import fr.inria.graal.sbam.dlpt.messages.changeParent4ARandomOneMessage;
import fr.inria.graal.sbam.scheduler.api.IPilotJobScheduler;
import fr.inria.graal.sbam.scheduler.api.IPjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUserJobScheduler;
import fr.inria.graal.sbam.scheduler.messages.GetANewRandomListOfKnowSitesMessage;
import fr.inria.graal.sbam.scheduler.messages.GetAllNotEmptyKeysMessage;
import fr.inria.graal.sbam.scheduler.messages.GetG5kConfMessage;
import fr.inria.graal.sbam.scheduler.messages.GetPilotServicesMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the peer interface and all four hoster interfaces, so the proxy can be passed
 * wherever a peer or a hoster is expected; its inherited reference is copied from peerRef in the
 * constructor.
 */
public class ProxyPeer extends AbstractPeerRef
        implements IPeer,
        IAgentHoster, INodeHoster, IPjSchedulerHoster, IUjSchedulerHoster
{

    static final transient Logger logger = LoggerFactory.getLogger(ProxyPeer.class);
    /**
     * The local IplPeer that sends every message for this proxy; it is transient, so it is left
     * out if the proxy is serialized.
     */
    protected transient IPeer localPeer;
    /**
     * Destination of every message sent through this proxy; toString also takes its text from
     * here.
     */
    protected IPeerRef peerRef;

    /**
     * Only an IplPeer is accepted as the local peer; with any other kind, neither field is
     * assigned and only an error is logged. If getReference throws, both fields are still set but
     * reference stays unset.
     */
    public ProxyPeer(IPeerRef peerRef, IPeer localPeer) {
        if (localPeer instanceof IplPeer) {
            this.localPeer = localPeer;
            this.peerRef = peerRef;
            try {
                this.reference = peerRef.getReference();
            }
            catch (Exception e)
            {
                java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, "NPE. peerRef: " + peerRef);
                java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, "NPE. peerRef.getReference() failed.", e);
            }
        } else {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, "localPeer is not a local peer!");
        }
    }

    @Override
    public void sendAsyncMessage(IPeerRef to, IPeerMessage m, boolean needTowaitAResponse) {
        // The original message is wrapped in a SendAsyncMsgMessage together with the wait flag, so
        // the remote side unpacks it; the envelope is always addressed to peerRef.
        localPeer.sendAsyncMessage(this.peerRef, new SendAsyncMsgMessage(m, needTowaitAResponse));
    }

    @Override
    public void sendAsyncMessage(IPeerRef to, IPeerMessage m) {
        // This overload never asks the remote side to wait for a response.
        this.sendAsyncMessage(to, m, false);
    }

    @Override
    public Object sendSyncMessage(IPeerRef to, IPeerMessage m)
            throws BadDistantOperationSbamException, TimeOutSbamException {
        // Blocking calls use the same envelope scheme, and both checked exceptions reach the
        // caller unchanged.
        return localPeer.sendSyncMessage(this.peerRef, new SendSyncMsgMessage(m));
    }

    @Override
    public void push(IPeerRef to, IPeerMessage m) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void forwardMessage(IPeerRef to, IPeerMessage m) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void stop() {
        // Stop, crash and loadProcess are fire-and-forget: they return once the message is handed
        // to the local peer, with no confirmation that the remote peer acted.
        localPeer.sendAsyncMessage(this.peerRef, new StopPeerMessage());
    }

    @Override
    public void crash() {
        localPeer.sendAsyncMessage(this.peerRef, new CrashPeerMessage());
    }

    @Override
    public void loadProcess(IPeerProcess p) {
        localPeer.sendAsyncMessage(this.peerRef, new LoadProcessMessage(p));
    }

    @Deprecated
    public void start() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * Length in ms of the window during which isReachable reuses its last answer instead of asking
     * the remote peer again.
     */
    private transient long timetolive = PfConfigService.DEFAULTTIMETOLIVEVALUE; //ms
    /**
     * Time of the last remote check or of setUnreachable. Because it starts at 0, the first
     * isReachable call sees the whole epoch time as elapsed and queries the peer for any realistic
     * timetolive.
     */
    private transient long lastCheck = 0;
    private transient boolean reachable;

    /**
     * Marks the peer as down for good: besides clearing reachable it sets bannish, which
     * isReachable tests first, and nothing in this class ever clears bannish again.
     */
    public synchronized void setUnreachable() {
        lastCheck = System.currentTimeMillis();
        reachable = false;
        bannish = true;
    }
    /**
     * Once true, isReachable returns false without contacting the peer.
     */
    private transient boolean bannish = false;

    @Override
    public synchronized boolean isReachable() {
        final long currentTime = System.currentTimeMillis();
        final long diff = currentTime - lastCheck;
        if (bannish) {
            return false;
        }
        // Example: with timetolive 1000 and the last check 400 ms ago, diff is 400 and the cached
        // value is returned; at 1200 ms a new IsReachableMessage is sent.
        if (diff > timetolive) {
            try
        {
            Object resp = localPeer.sendSyncMessage(peerRef, new IsReachableMessage());
            // A null or non-Boolean reply throws here and lands in the generic catch below, which
            // banishes the peer.
            reachable = (Boolean) resp;
        }
            catch (TimeOutSbamException ex)
            {
                // A timeout only marks the peer unreachable for the current window; the next call
                // after timetolive tries again.
                logger.info (ex.getMessage() + "... isReachable becomes false. (TO)");
                reachable = false;
            }
            catch (BadDistantOperationSbamException ex)
            {
                // A bad distant operation counts as permanent, so the peer is banished just as
                // setUnreachable would do.
                logger.info (ex.getMessage() + "... isReachable becomes false. (BD)");
                reachable = false;
                bannish = true;
            }
        catch (Exception ex)
        {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            reachable = false;
            bannish = true;
        }
            // The stamp is set after success and failure alike, so a timed-out peer is not queried
            // again until the window has passed.
            lastCheck = currentTime;            
        }

        return reachable;
    }

    @Deprecated
    @Override
    public boolean isFinished() {
        java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.INFO, "If it's finished, It couldn't responses...");
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Deprecated
    @Override
    public void processPeerMessage(IPeerMessage msg) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public IPeerRef getSpecialPeer(String speciality) {
        try {
            // Returns null after logging if the remote call fails; other exceptions, such as a
            // failed cast of the reply, are not caught here.
            return (IPeerRef) localPeer.sendSyncMessage(this.peerRef, new GetSpecialPeerMessage(speciality));
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Deprecated
    @Override
    public IPeer getNeighbor(IPeerRef p) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Deprecated
    @Override
    public <T extends IPeerProcess> T getPeerProcess(Class<T> p)
            throws BadDistantOperationSbamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toString() {
        return this.peerRef.toString();
    }

    @Override
    public IPeerRef getRandomPeer() {
        // Delegates with size 1 and takes the first element of the returned list.
        return getRandomPeer(1).get(0);
    }

    @Override
    public List<IPeerRef> getRandomPeer(int size) {
        return getRandomPeer(size, null);
    }

    public IPeerRef getRandomPeer(FactoryPeer.PEERGROUP[] peergroups)
    {
        return getRandomPeer(1,peergroups).get(0);
    }
    @Override
    public List<IPeerRef> getRandomPeer(int size, FactoryPeer.PEERGROUP[] peergroups) {
        try {
            // Every random-peer overload ends here; the reply is cast unchecked to a list of peer
            // references, and null is returned after logging on either remote failure.
            return (List<IPeerRef>) localPeer.sendSyncMessage(this.peerRef, new GetRandomPeerMessage(size, peergroups));
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    public <T extends IAgentRef> T getRandomAgent(Class<T> c) {
        try {
            // The cast to T erases to its bound IAgentRef, so only that is checked here; a reply
            // of another IAgentRef type fails only where the caller assigns it.
            return (T) (localPeer.sendSyncMessage(this.peerRef, new GetRandomAgentMessage(c)));
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public IAgent getLocalAgent(UUID uuid) {
        try {
            return (IAgent) localPeer.sendSyncMessage(this.peerRef, new GetLocalAgentMessage(uuid));
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public INode getRootNode() {
        try {
            // The returned node reference is wrapped in a proxy node bound to the same local peer,
            // so calls on the result also travel as messages through it.
            return FactoryNode.createProxyNodeFromINodeRef(
                    (INodeRef) localPeer.sendSyncMessage(
                    this.peerRef, new GetRootNodeMessage()), this.localPeer);
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Deprecated
    @Override
    public INode resetRootNode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Deprecated
    @Override
    public void serializedLocalNodes(String filename) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Deprecated
    @Override
    public void reifyLocalNodes(String filename) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public IAgent getSpecialAgent(String s) {
        try {
            // Same wrapping as getRootNode, but through the agent factory, so the agent returned
            // is itself a proxy routed through localPeer.
            return FactoryAgent.createProxyAgentFromIAgentRef(
                    (IAgentRef) localPeer.sendSyncMessage(
                    this.peerRef, new GetSpecialAgentMessage(s)), this.localPeer);
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public INode getRandomLocalNode() {
        try {
            return FactoryNode.createProxyNodeFromINodeRef(
                    (INodeRef) localPeer.sendSyncMessage(this.peerRef,
                    new GetRandomNodeMessage()), this.localPeer);
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Deprecated
    @Override
    public INode getNode(String k) {
        try {
            // Unlike getRootNode, the reply is cast straight to INode without being wrapped in a
            // proxy.
            return (INode) localPeer.sendSyncMessage(this.peerRef, new GetNodeMessage(k));
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Deprecated
    public INodeRef getCachedNode(UUID uuid) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Boolean isNodeHoster() {
        try {
            // The result is a Boolean object, so a failed call yields null rather than false, and
            // unboxing it then throws NullPointerException.
            return (Boolean) localPeer.sendSyncMessage(this.peerRef, new IsNodeHosterMessage());
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Deprecated
    public void addNode(INode n) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void changeParent4ARandomOne() {
        // The node-management commands here are asynchronous and report no result or error back to
        // the caller.
        localPeer.sendAsyncMessage(this.peerRef, new changeParent4ARandomOneMessage());
    }

    public void hostThisNode(INode n) {
        localPeer.sendAsyncMessage(this.peerRef, new HostThisNodeMessage(n));
    }

    public void sendThisNodeTo(INodeRef n, INodeHoster p) {
        localPeer.sendAsyncMessage(this.peerRef, new SendThisNodeToMessage(n, p));
    }

    public Boolean isSubRoot(INodeRef n) throws BadDistantOperationSbamException, TimeOutSbamException {
        try {
            // Unlike the other queries, failures are logged and then rethrown, so the caller has
            // to handle both exceptions.
            return (Boolean) localPeer.sendSyncMessage(this.peerRef, new IsSubRootMessage(n));
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    @Deprecated
    @Override
    public IPilotJobScheduler getPilotJobScheduler() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Deprecated
    @Override
    public Boolean isPjSchedulerHoster() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Map<String, List<String>> getANewRandomListOfKnowSites() {
        try {
            // The reply is cast unchecked to a map of string lists; null is returned after logging
            // if the remote call fails, and the same holds for getG5kServiceConf.
            return (Map<String, List<String>>) localPeer.sendSyncMessage(this.peerRef, new GetANewRandomListOfKnowSitesMessage());
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public Map<String, List<String>> getG5kServiceConf() {
        try {
            return (Map<String, List<String>>) localPeer.sendSyncMessage(this.peerRef, new GetG5kConfMessage());
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Deprecated
    @Override
    public IUserJobScheduler getUserJobScheduler() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Deprecated
    @Override
    public Boolean isUjSchedulerHoster() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void resetMessageTimeOut(UUID uuid, IPeerMessage m) {
        // Both timeout-control calls send the message UUID and the message itself to the remote
        // peer asynchronously.
        localPeer.sendAsyncMessage(this.peerRef, new ResetMessageTimeOutMessage(uuid, m));
    }

    @Override
    public void ackMessage(UUID uuid, IPeerMessage m) {
        localPeer.sendAsyncMessage(this.peerRef, new AckPeerMessageMessage(uuid, m));
    }

    @Override
    public void removeLocalAgent(AbstractLocalAgent a) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addLocalAgent(AbstractLocalAgent a) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isSelfStabilizationProcessStarted() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void startSelfStabilizationProcess() {
        // Starts the remote process asynchronously; whether it started cannot be asked through
        // this proxy, since isSelfStabilizationProcessStarted throws.
        localPeer.sendAsyncMessage(this.peerRef, new StartSelfStabMessage());
    }

    @Override
    public List<? extends String> getAllNotEmptyKeys() {
        try {
            return (List<? extends String>) localPeer.sendSyncMessage(this.peerRef, new GetAllNotEmptyKeysMessage());
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
        }
        // On failure a new empty list is returned instead of null, so callers can iterate without
        // a check; getPilotServices does the same.
        return new ArrayList<String>();
    }

    @Override
    public List<String> getPilotServices() {
        try {
            return (List<String>) localPeer.sendSyncMessage(this.peerRef, new GetPilotServicesMessage());
        } catch (BadDistantOperationSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeOutSbamException ex) {
            java.util.logging.Logger.getLogger(ProxyPeer.class.getName()).log(Level.SEVERE, null, ex);
        }
        return new ArrayList<String>();
    }
}
