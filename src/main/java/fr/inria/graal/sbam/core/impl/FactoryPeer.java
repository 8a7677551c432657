/*
 * Creates peers and the proxies through which a current peer reaches them. Local peers are built
 * as `IplPeer` objects and started immediately. Intra-JVM proxies start such a peer, then ask
 * `currentPeer` for its neighbor entry using an `IplPeerRef` wrapping the peer's `IbisIdentifier`.
 * Forked proxies obtain the reference instead from a synchronous `AskForNewPeerMessage` reply.
 * Every proxy ends up as `currentPeer.getNeighbor(ref)`.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.messages.AskForNewPeerMessage;

import ibis.ipl.IbisIdentifier;

import java.io.Serializable;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FactoryPeer implements Serializable {

    public enum PEERGROUP {
        NODEHOSTER, DLPTCLIENTHOSTER, PJSCHEDULERHOSTER, UJSCHEDULERHOSTER        
    }
        
    /**
     * Sorts the given array in place by enum declaration order, then joins the names with "_". For
     * example, {UJSCHEDULERHOSTER, NODEHOSTER} gives "NODEHOSTER_UJSCHEDULERHOSTER". A null or
     * empty array gives null.
     */
    public static String tags2tag(PEERGROUP[] tags) {
        if (tags != null && tags.length > 0) {
            Arrays.sort(tags);
            StringBuilder sb = new StringBuilder(tags[0].toString());
            for (int i = 1; i < tags.length; i++) {
                sb.append("_");
                sb.append(tags[i].toString());
            }
            return sb.toString();
        }
        return null;
    }
    
    /**
     * @param peergroups
     * @return 
     *  a new started local peer belonging to the given groups.
     **/
    public static IPeer createLocalPeer(PEERGROUP... peergroups) {
        IPeer p = new IplPeer(peergroups);
        p.start();
        return p;
    }

    public static IPeer createLocalPeer() {
        return createLocalPeer(new PEERGROUP[0]);
    }

    public static IPeer createLocalPeerNodeHoster() {
        IPeer p = FactoryPeer.createLocalPeer(new PEERGROUP[]{PEERGROUP.NODEHOSTER});      
        try {
            // Waits half a second after start before returning. An interrupt is only logged, and
            // since catching it clears the thread's interrupt flag, the caller cannot see it.
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            Logger.getLogger(FactoryPeer.class.getName()).log(Level.SEVERE, null, ex);
        }
        return p;
    }
    
    public static IPeer createIntraJvmProxyPeerNodeHoster(IPeer currentPeer) throws SbamException {
        IPeer p = FactoryPeer.createLocalPeer(new PEERGROUP[]{PEERGROUP.NODEHOSTER});      
        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            Logger.getLogger(FactoryPeer.class.getName()).log(Level.SEVERE, null, ex);
        }        
        IPeerRef pRef = new IplPeerRef((IbisIdentifier) p.getReference());      
        return FactoryPeer.createProxyPeerFromIPeerRef(pRef, currentPeer);
    }
    
    /**
     * @param currentPeer
     * @return 
     *  a proxy, seen from currentPeer, of a new peer started in this JVM.
     **/
    public static IPeer createIntraJvmProxyPeer(IPeer currentPeer) {
        // Passes a null group array through, unlike `createLocalPeer()`, which passes an empty
        // one.
        return createIntraJvmProxyPeer(currentPeer, null);
    }
    
    public static IPeer createIntraJvmProxyPeer(IPeer currentPeer, PEERGROUP[] peergroups) {
        IPeer p = FactoryPeer.createLocalPeer(peergroups);      
        IPeerRef pRef = new IplPeerRef((IbisIdentifier) p.getReference());      
        return FactoryPeer.createProxyPeerFromIPeerRef(pRef, currentPeer);
    }

    /**
     * create a ProxyPeer of a new peer requested through currentPeer
     * @param currentPeer
     * @param peergroups
     * @return
     * @throws SbamException 
     **/
    public static IPeer createForkedProxyPeer(IPeer currentPeer, PEERGROUP[] peergroups) throws SbamException {
        IPeerRef pRef = FactoryPeer.createForkedPeerRef(currentPeer, peergroups);
        return FactoryPeer.createProxyPeerFromIPeerRef(pRef, currentPeer);
    }
    
    public static IPeer createForkedProxyPeer(IPeer currentPeer) throws SbamException {
        return createForkedProxyPeer(currentPeer, new PEERGROUP[]{});
    }
    
    private static IPeerRef createForkedPeerRef(IPeer currentPeer, PEERGROUP[] peergroups) throws SbamException {
        AskForNewPeerMessage afnpm = new AskForNewPeerMessage(peergroups);
        // Sent with a null destination; the reply must be an `IPeerRef`, or the cast throws
        // `ClassCastException`.
        return (IPeerRef) currentPeer.sendSyncMessage(null, afnpm);
    }
    
    private static IPeerRef createForkedPeerRef(IPeer currentPeer) throws SbamException {
        return createForkedPeerRef(currentPeer, new PEERGROUP[]{});
    }

    public static IPeer createForkedProxyPeerNodeHoster(IPeer currentPeer) throws SbamException {
        return FactoryPeer.createForkedProxyPeer(currentPeer, new PEERGROUP[]{PEERGROUP.NODEHOSTER});
    }
    
    /**
     * @param pRef
     * @param currentPeer
     * @return
     */
    public static IPeer createProxyPeerFromIPeerRef(IPeerRef pRef, IPeer currentPeer) {
        // Returns the neighbor object `currentPeer` holds for `pRef`, not a new peer.
        return currentPeer.getNeighbor(pRef);
    }
}
