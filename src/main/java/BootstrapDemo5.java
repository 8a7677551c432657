/*
 * Builds a tree of local nodes on one peer and drives it to a stable state. After configuration
 * and a local IPL server, a single node-hoster peer observes itself and creates one node per
 * generated service name. Each node is linked under a randomly chosen local node. The
 * self-stabilization process is then loaded, and stabilization passes repeat until one returns 0.
 * The linking holds the peer's monitor, and the number of passes is printed at the end.
 */
import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.InsertionFlooderService;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;
import fr.inria.graal.sbam.dlpt.impl.FactoryNode;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.impl.SelfStabilizationProcess;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BootstrapDemo5 {

    public static void main(String[] args) throws FileNotFoundException, InterruptedException, IOException {
        IPeer obsPeer, locPeer;

        System.out.println("Parsing configuration from args...");
        // Parse the args
        AbstractBootstrap.parseConfiguration(args);
        System.out.println("done.");

        System.out.println("Launching IPL server...");
        //used local ipl server (as debug)
        AbstractBootstrap.loadIplServer();
        System.out.println("done.");

        System.out.println("Creating first peer as a node hoster...");
        // A node-hoster peer is required, since it is cast to INodeHoster when nodes are created
        // and linked.
        locPeer = FactoryPeer.createLocalPeerNodeHoster();
        System.out.println("done.");

        System.out.println("Dealing with observation...");

        // The observer and the observed peer are the same object.
        obsPeer = locPeer;
        obsPeer.loadProcess(new GraphObserverPeerProcess());

        locPeer.loadProcess(new ObservablePeerProcess(obsPeer));
        System.out.println("done.");

        // Sets how many service names are requested, so it bounds how many nodes are created.
        int nbServices = 100;
        System.out.println("Creating " + nbServices + " services/nodes...");
        //then create a local node for each service
        List<String> services
                = InsertionFlooderService.getInstance().getRandomServices(nbServices, 5, 3);
        // Each name is printed and passed to the node factory on this peer.
        for (String s : services) {
            System.out.println(s);
            FactoryNode.createOrGetInitializedLocalNode(s, null, (INodeHoster) locPeer);
        }
        System.out.println("done.");

        //then link them randomly
        Thread.sleep(1000);

        System.out.println("Randomly linking nodes...");
        //lock it while we randomly link nodes to make pin test, or some test insert and remove
        //service while it is stabilizing, it can be linked to some leaf node that has been unlinked
        //to another node by the self stabilisation prcess
        synchronized (locPeer) {
            // Iterates the peer's local nodes through their UUID map, giving each one exactly one
            // link step.
            Iterator<Map.Entry<String, UUID>> it = ((AbstractLocalPeer) locPeer).getLocalNodesUuid().entrySet().iterator();

            while (it.hasNext()) {
                try {
                    // An id with no registered agent raises UnreferencedAgentSbamException; it is
                    // logged and the loop moves on to the next entry.
                    LocalNode n = LocalNode.class.cast(((IAgentHoster) locPeer).getLocalAgent(it.next().getValue()));

                    // The parent is drawn independently for each node, so one parent can receive
                    // several children.
                    INode rndNode = ((INodeHoster) locPeer).getRandomLocalNode();

                    System.out.println(rndNode + " add as Child " + n);
                    rndNode.addChild(n);
                } catch (UnreferencedAgentSbamException ex) {
                    Logger.getLogger(BootstrapDemo5.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        System.out.println("done.");

        Thread.sleep(1000);
        // selfstabNodes() runs through the peer's SelfStabilizationProcess.
        locPeer.loadProcess(new SelfStabilizationProcess());
        System.out.println("Selfstabilizing...");
        boolean isStable = false;
        int nbStab = 0;
        // There is no upper bound on passes; the loop ends only when selfstabNodes returns 0, with
        // one second between passes.
        while (!isStable) {
            // Post-increment prints 0 on the first pass and leaves nbStab equal to the number of
            // passes. For example, if the third pass returns 0, the lines show 0, 1 and 2, and the
            // final count is 3.
            System.out.println("SefStab run number " + nbStab++ + ".");
            // The cast to AbstractLocalPeer is needed to reach selfstabNodes.
            isStable = (((AbstractLocalPeer) locPeer).selfstabNodes() == 0);
            Thread.sleep(1000);
        }
        System.out.println("done. Converged in " + nbStab + " runs.");
    }
}
