/*
 * Runs as a peer process that moves non-root loaded nodes from this peer to one other node hoster,
 * round after round. run first starts the peer's self-stabilization, calls
 * getNodeHostingProcessInstance and marks itself initialized, then alternates balance and a sleep
 * of LOADBALANCINGPERIOD milliseconds. The loop ends once the peer is finished or stop has set
 * isFinished. Within a round, balance stops moving nodes when the two loaded counts differ by less
 * than two.
 */
package fr.inria.graal.sbam.dlpt.impl;

import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.NotYetReferencedAgentSbamException;
import fr.inria.graal.sbam.core.impl.ProxyPeer;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.slf4j.LoggerFactory;

/**
 * Evens out the load of the node hosters: the nodes that hold resources. Each period, the peer
 * draws another node hoster; while it holds at least two such nodes more than that one, it hands
 * it one of them (never the root), which the other peer takes over (hostThisNode). The peer's
 * SelfStabilizationProcess, started first if needed, repairs the links around the moved nodes.
 */
public class LoadBalancingProcess extends AbstractDealingWithNHPProcess {

    final static transient org.slf4j.Logger logger = LoggerFactory.getLogger(LoadBalancingProcess.class);
    /**
     * Public and mutable so callers can shorten the pause. It is read at every sleep, so a change
     * takes effect from the next round.
     */
    public static long LOADBALANCINGPERIOD = 2000;
    /**
     * Set by stop and checked once per round, so stopping takes effect only after the current
     * balance and sleep.
     */
    private transient boolean isFinished = false;

    @Override
    public void run() {
        ((INodeHoster) peer).startSelfStabilizationProcess();
        getNodeHostingProcessInstance();
        setInitialized();
        while (!peer.isFinished() && !isFinished) {
            balance();
            try {
                Thread.sleep(LOADBALANCINGPERIOD);
            } catch (InterruptedException ex) {
                // An interrupt is only logged; the loop goes on and rechecks both finish flags.
                Logger.getLogger(LoadBalancingProcess.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * @return the number of nodes handed to the drawn node hoster
     */
    public int balance() {
        AbstractLocalPeer localPeer = (AbstractLocalPeer) peer;
        IPeerRef otherRef = null;
        // Asks getRandomPeer for two node hosters, which may include this peer. The loop keeps the
        // last one that is not this peer, so otherRef stays null when no other node hoster was
        // drawn.
        for (IPeerRef r : peer.getRandomPeer(2, new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.NODEHOSTER})) {
            if (!peer.equals(r)) {
                otherRef = r;
            }
        }
        if (otherRef == null) {
            return 0;
        }
        // The neighbour is cast to ProxyPeer, so the drawn peer must be reached through a proxy.
        ProxyPeer other = (ProxyPeer) peer.getNeighbor(otherRef);
        List<String> mine = localPeer.getAllNotEmptyKeys();
        int theirs = other.getAllNotEmptyKeys().size();
        logger.info("loadbalancing@" + peer + ": " + mine.size() + " loaded nodes here, " + theirs + " on " + other + ".");
        int moved = 0;
        for (String key : mine) {
            // Each move lowers the local count by one and raises the other by one, shrinking the
            // gap by two. For 7 against 2 (gap 5): after one move 6 against 3 (gap 3), after two
            // moves 5 against 4 (gap 1 < 2), then it stops. For 10 against 0 it stops at 5 against
            // 5.
            if (mine.size() - moved - (theirs + moved) < 2) {
                break;
            }
            try {
                LocalNode n = localPeer.getNode(key);
                // The root stays on this peer. Skipping it does not count as a move, so the next
                // key is tried.
                if (!n.isRoot()) {
                    logger.info("loadbalancing@" + peer + ": hands " + key + " to " + other + ".");
                    other.hostThisNode(n);
                    moved++;
                }
            } catch (NotYetReferencedAgentSbamException ex) {
                logger.warn(ex.getMessage());
            }
        }
        return moved;
    }

    @Override
    public void stop() {
        isFinished = true;
    }
}
