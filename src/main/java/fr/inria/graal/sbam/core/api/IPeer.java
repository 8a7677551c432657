/*
 * Contract of a mesh node. It covers lifecycle control, the several ways of sending peer messages,
 * acknowledgement and timeout handling keyed by message UUID, hosting of peer processes, and
 * selection of random or special peers and agents. Agents built on it send every agent message
 * through their host peer. They use sendAsyncMessage or forwardMessage, addressed to the peer
 * hosting the receiver agent.
 */
package fr.inria.graal.sbam.core.api;

import fr.inria.graal.sbam.core.impl.BadDistantOperationSbamException;
import fr.inria.graal.sbam.core.impl.ElectionSbamException;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.SbamException;
import fr.inria.graal.sbam.core.impl.TimeOutSbamException;

import java.util.List;
import java.util.UUID;

/**
 * TODO think like losing a message
 *
 */
public interface IPeer extends IPeerRef {

    /**
     * start, stop and crash drive the peer lifecycle whose end isFinished reports;
     * AbstractPeerProcess.waiting4TheDeath blocks on the peer until isFinished is true.
     */
    public void start();

    public void stop();

    public void crash();

    public boolean isFinished();

    public boolean isReachable();

    /**
     * Push a message TO receiverPeer FROM local peer. Unlike sendSyncMessage or
     * sendAsyncMessage methods, adds a key to the message.
     *
     * @param pmsg
     */
    public void push(IPeerRef receiverPeer, IPeerMessage pmsg);

    /**
     * Forward a message TO receiverPeer through local peer proxy. Unlike
     * sendSyncMessage or sendAsyncMessage methods, does not try to add a key to
     * message. Keeps key from previous sender and increase nb hop.
     *
     * @param pmsg
     */
    public void forwardMessage(IPeerRef receiverPeer, IPeerMessage pmsg);

    /**
     * AbstractPeerMessage.send uses this two-argument form, addressed to the message's own
     * receiverPeer.
     */
    public void sendAsyncMessage(IPeerRef distantPeer, IPeerMessage pmsg);

    /**
     * switch between fail fast policy. Remember to call wake() on local peer
     * just after receiving the response (if set to true).
     *
     * @param distantPeer
     * @param pmsg
     * @param failFast
     */
    public void sendAsyncMessage(IPeerRef distantPeer, IPeerMessage pmsg, boolean failFast);

    /**
     * Callers must handle both a distant-operation failure and a timeout; IPeerMessage.getTimeout
     * lets one message override the default wait.
     */
    public Object sendSyncMessage(IPeerRef distantPeer, IPeerMessage pmsg) throws BadDistantOperationSbamException, TimeOutSbamException;

    public void processPeerMessage(IPeerMessage message);

    /**
     * Both take the message UUID alongside the message; that UUID stays fixed across XML
     * serialization, so it can identify the same message on another peer.
     */
    public void resetMessageTimeOut(UUID msgUuid, IPeerMessage message);

    public void ackMessage(UUID msgUuid, IPeerMessage message);

    public void loadProcess(IPeerProcess process);

    /**
     * be aware of threading concurency issues.
     *
     * @param <T>
     * @param processClass
     * @return
     * @throws SbamException
     */
    public <T extends IPeerProcess> T getPeerProcess(Class<T> processClass) throws SbamException;

    public IPeer getNeighbor(IPeerRef qNeighbor);

    public IPeerRef getRandomPeer();

    public List<IPeerRef> getRandomPeer(int nbPeers);

    /**
     * AbstractLocalAgent.reconnectToMeshViaDistant calls the group form with NODEHOSTER to choose
     * the peer it reconnects through.
     */
    public IPeerRef getRandomPeer(FactoryPeer.PEERGROUP... peergroups);

    public List<IPeerRef> getRandomPeer(int nbPeers, FactoryPeer.PEERGROUP[] peergroups);

    public IPeerRef getSpecialPeer(String speciality) throws ElectionSbamException;

    public IAgent getSpecialAgent(String speciality) throws ElectionSbamException;
}
