/*
 * Stands in for an agent living on another peer: `localPeer` sends messages to the agent's host
 * for each operation that is supported here. `setInitialized` and `kill` send asynchronously and
 * return at once, while `exists` waits for the reply. Most other agent operations throw
 * `UnsupportedOperationException`. A reentrant lock, taken and released through public methods,
 * lets callers serialise their own use of the proxy.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IAgent;
import fr.inria.graal.sbam.core.api.IAgentMessage;
import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.messages.KillAgentMessage;
import fr.inria.graal.sbam.core.messages.SetInitailizedMessage;
import fr.inria.graal.sbam.core.observation.IReferencable;
import fr.inria.graal.sbam.dlpt.messages.ExistsMessage;

import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation for proxy agents: operations are forwarded as messages
 * to the peer hosting the agent.
 */
public abstract class AbstractProxyAgent extends AbstractAgentRef implements IAgent, IReferencable {

    static final transient Logger logger = LoggerFactory.getLogger(AbstractProxyAgent.class);

    /**
     * Peer through which every message to the host is sent; fixed at construction.
     */
    protected final IPeer localPeer;
    /**
     * Transient: a deserialized proxy gets a new lock of its own in readObject.
     */
    private transient Lock proxyAccessLock = new ReentrantLock();

    /**
     * `defaultReadObject` restores only the non-transient fields, so the lock would be null after
     * deserialization and every lock call would fail without the new instance made here.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        proxyAccessLock = new ReentrantLock();
    }

    public AbstractProxyAgent(IPeerRef host, UUID uuid, IPeer localPeer) {
        super(host, uuid);
        this.localPeer = localPeer;
    }

    public void proxyAccessLock() {
        proxyAccessLock.lock();
    }

    public void proxyAccessUnlock() {
        proxyAccessLock.unlock();
    }

    public boolean isHeldByCurrentThread() {
        // The cast holds because the field is only ever assigned a `ReentrantLock`, both at
        // construction and in `readObject`.
        return ((ReentrantLock) proxyAccessLock).isHeldByCurrentThread();
    }

    /**
     * Not supported on a proxy; always throws.
     * @return 
     */
    public boolean isInitailized() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public <M extends IAgentMessage> M waitAndGetAgentMessageResponse(M message) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public IAgent setAndGetMeshAccess() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void sendAgentMessage(IAgentMessage message, boolean needTowaitAResponse) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void sendAgentMessage(IAgentMessage message) {
        // Delegates with no wait for a response, so it ends in the same
        // `UnsupportedOperationException` as the two-argument form.
        this.sendAgentMessage(message, false);
    }

    public void forwardAgentMessage(IAgentMessage message, IAgentRef to) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setInitialized() {
        localPeer.sendAsyncMessage(getHost(), new SetInitailizedMessage(getUuid()));
    }

    public void kill() {
        localPeer.sendAsyncMessage(getHost(), new KillAgentMessage(getUuid()));       
    }

    /**
     * @return
     * 	true if this Agent exist on the hosting Peer.
     * 	false otherwise, and also when this proxy has trouble to send the message.
     */
    public boolean exists() {
        // A neighbor already marked unreachable gets no message and the method goes straight to
        // false.
        if (localPeer.getNeighbor(getHost()).isReachable()) {
            try {
                // Blocks until the host answers, then unboxes the reply as a `Boolean`.
                return (Boolean) localPeer.sendSyncMessage(getHost(), new ExistsMessage(getUuid()));
            }
            catch (BadDistantOperationSbamException ex) {
                logger.warn(ex.getMessage()+"... returns do not exist (BD Ex).");
            }
            catch (TimeOutSbamException ex) {
                // After a timeout the neighbor proxy is marked unreachable, so later calls skip
                // the send and return false at once.
                logger.warn(ex.getMessage()+"... returns do not exist (TO Ex).");
                ((ProxyPeer) localPeer.getNeighbor(getHost())).setUnreachable();
            }            
        }
        return false;
    }
    
}
