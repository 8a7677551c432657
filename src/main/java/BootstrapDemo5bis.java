/*
 * Boots a debug platform with three node-hosting peers that report to the first one. It spreads
 * 500 generated service names over them as local nodes, makes each peer move its nodes to random
 * parents, then loads a SelfStabilizationProcess on every peer. Stages are separated by fixed
 * sleeps rather than by any completion signal. Checked exceptions propagate out of main, and there
 * is no System.exit call.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.SbamException;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.InsertionFlooderService;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;
import fr.inria.graal.sbam.dlpt.impl.FactoryNode;
import fr.inria.graal.sbam.dlpt.impl.SelfStabilizationProcess;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BootstrapDemo5bis {

	public static void main(String[] args) throws FileNotFoundException,
			InterruptedException, IOException, SbamException{
		System.out.println("Parsing configuration from args...");
		AbstractBootstrap.parseConfiguration(args);
		PfConfigService.getInstance().setDebug(Boolean.TRUE);
		System.out.println("done.");

		System.out.println("Launching IPL server...");
		AbstractBootstrap.loadIplServer();
		System.out.println("done.");

		System.out.println("Creating first peer as a node hoster...");
		IPeer localPeer = FactoryPeer.createLocalPeerNodeHoster();
		System.out.println("done.");

		System.out.println("Dealing with observation...");
		IPeer obsPeer = localPeer;
		obsPeer.loadProcess(new GraphObserverPeerProcess());
		localPeer.loadProcess(new ObservablePeerProcess(obsPeer));
		System.out.println("done.");

		List<IPeer> peers = new ArrayList<IPeer>();
		peers.add(localPeer);
		// Two extra peers plus localPeer make three hosters for the round-robin placement below.
		int nbPeerProxy = 2;
		for (int i = 0; i < nbPeerProxy; i++) {
			IPeer p = FactoryPeer.createLocalPeerNodeHoster();
			Thread.sleep(500);
			p.loadProcess(new ObservablePeerProcess(localPeer));
			peers.add(p);
		}

		Thread.sleep(1000);

		int nbServices = 500;
		System.out.println("Creating " + nbServices + " services/nodes...");
		List<String> services = InsertionFlooderService.getInstance().getRandomServices(nbServices, 5, 3);
		int i = 0;
		List<INode> nodes = new ArrayList<INode>();
		for (String s : services) {
			// i++ % peers.size() deals names round-robin: with three peers, names 0, 3, 6 go to
			// localPeer and 1, 4, 7 to the second peer. The INodeHoster cast holds because every
			// peer came from createLocalPeerNodeHoster.
			nodes.add(FactoryNode.createOrGetInitializedLocalNode(s, null, (INodeHoster) peers.get(i++ % peers.size())));
		}

		System.out.println("done.");
		Thread.sleep(1000);

		System.out.println("Randomly linking nodes...");
		// Each peer is cast to AbstractLocalPeer to reach changeParent4ARandomOne, which holds for
		// peers built by createLocalPeerNodeHoster.
		for (IPeer peer : peers)
			((AbstractLocalPeer) peer).changeParent4ARandomOne();
		System.out.println("done.");
		Thread.sleep(1000);

		System.out.println("Loading SelfStabilizationProcess...");
		// Self-stabilisation is loaded only after the random relinking, so it starts from those
		// random parent links.
		for (IPeer peer : peers) {
			System.out.println("  for peer " + peer + "...");
			peer.loadProcess(new SelfStabilizationProcess());
			System.out.println("  done.");
		}
		System.out.println("done.");
		(((INodeHoster) localPeer).getRootNode()).getChildren();
		System.out.println("done.");
	}

}
