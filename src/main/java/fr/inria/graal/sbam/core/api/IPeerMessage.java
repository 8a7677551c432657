/*
 * Serializable unit of work carried between peers. It holds sender and receiver peers, a fixed
 * UUID, hop counters, an optional response and an acknowledgement request. On arrival,
 * processMessage runs its logic in the receiving peer. The local peer must be set before send,
 * since sending goes through it.
 */
package fr.inria.graal.sbam.core.api;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;

public interface IPeerMessage extends Serializable {

    /**
     * Value to override default timeout used in
     *
     * @sendSyncMessage() calls. use Long.MAX_VALUE for no timeout, null to
     * disable any waiting.
     * @return
     */
    public Long getTimeout();

    /**
     * AbstractAgentMessage uses this hook to turn a proxy receiver agent into a fresh ProxyAgent
     * bound to the local peer.
     */
    public void preprocess();

    public String serialize();

    public void serialize(File file) throws IOException;

    public UUID getMsgUuid();

    public int getNbFwd();

    public int getNbLogHop();

    public int getNbPhyHop();

    public IPeerRef getReceiverPeer();

    public IPeerRef getSenderPeer();

    public void setSenderPeer(IPeerRef senderPeer);

    /**
     * Send message to
     * @getReceiverPeer().
     */
    public void send();

    public void setLocalPeer(IPeer peer);

    public void setReceiverPeer(IPeerRef receiverPeer);

    public void setResponse(Object returnedValue);

    public Object getResponse();

    /**
     * called inside the receiver peer as soon as the message is received.
     */
    public void processMessage();
    
    public void setNeedToBeAck(boolean b);
    
    public boolean needToBeAck();
}
