/*
 * Boots the platform from the command-line configuration with debug on. It then starts one
 * node-hosting peer that observes itself, plus one more peer that reports to it. Next it builds
 * node A locally and node B as a proxy for a node created with the second peer, and makes each the
 * other's parent. Finally it reads A's parent back as a ProxyNode, adds A to it as a child and
 * removes it again, prints a pass message, waits ten seconds and exits with status 0.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.impl.FactoryNode;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.impl.ProxyNode;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class BootstrapDemo5Debug {

	public static void main(String[] args) {
		try {
			System.out.println("Parsing configuration from args...");
			AbstractBootstrap.parseConfiguration(args);
			PfConfigService.getInstance().setDebug(Boolean.TRUE);
			System.out.println("done.");

			System.out.println("Launching IPL server...");
			AbstractBootstrap.loadIplServer();
			System.out.println("done.");
			
			System.out.println("Creating first peer as a node hoster...");
			AbstractLocalPeer localPeer = (AbstractLocalPeer) FactoryPeer.createLocalPeerNodeHoster(); 
			System.out.println("done.");
			
			System.out.println("Dealing with observation...");
			// The same peer is both observer and observed: the graph observer is loaded first,
			// then an observable process that points at that peer itself.
			IPeer obsPeer = localPeer ;
			obsPeer.loadProcess(new GraphObserverPeerProcess());
			localPeer.loadProcess(new ObservablePeerProcess(obsPeer));
			System.out.println("done.");
			
			List<IPeer> peers = new ArrayList<IPeer>();
			peers.add(localPeer);
			// With one extra peer, peers holds two entries, so the peers.get(1) call used to build
			// B exists; a value of 0 would make that call throw.
			int nbPeerProxy = 1;
			for (int i = 0; i < nbPeerProxy; i++){
				IPeer p = FactoryPeer.createLocalPeerNodeHoster();
				// Each extra peer waits 500 ms after creation before loading its observable
				// process, which reports to localPeer rather than to itself.
				Thread.sleep(500);
				p.loadProcess(new ObservablePeerProcess(localPeer));
				peers.add(p);
			}

			Thread.sleep(1000);

			int nbServices = 2;
			System.out.println("Creating "+nbServices+" services/nodes...");
			List<INode> nodes = new ArrayList<INode>();
			INode A = FactoryNode.createOrGetInitializedLocalNode("A", null, localPeer);
			// The node made by FactoryNode.create is given the second peer and then wrapped in a
			// proxy owned by localPeer, so A and B live behind different peers.
			INode B = FactoryNode.createProxyNodeFromINodeRef(FactoryNode.create("B", null, localPeer, Boolean.TRUE, peers.get(1)), localPeer);

			System.out.println("done.");
			Thread.sleep(1000);

			System.out.println("Randomly linking nodes...");
			// After these two calls A and B are each other's parent, a two-node cycle that the
			// steps below walk through.
			A.setParent(B);
			B.setParent(A);
			Thread.sleep(1000);

			// The LocalNode cast relies on the factory having returned a LocalNode for A. The
			// ProxyNode cast below relies on A's parent still being B, set just above.
			LocalNode localNode = (LocalNode)A;
			PrintStream printstream = System.out;
			printstream.println("  selfstab node "+localNode);
			ProxyNode fp = (ProxyNode)localNode.getParent();
			// The children list is fetched and its result discarded.
			localNode.getChildren();
			fp.addChildOneShot(localNode);
			fp.removeChild(localNode);
			printstream.println("**** TEST PASSED *****"); 

			Thread.sleep(10000);
			System.exit(0);

		} catch (Throwable e ) {
			// A failure anywhere only prints its stack trace, and main then returns without
			// reaching the System.exit(0) call.
			e.printStackTrace();
		}
	}

}
