/*
 * Load-balancing demo that boots a debug platform, creates a self-observing node hoster and two
 * more hosters that report to it, then loads a LoadBalancingProcess on all three. The 100 random
 * nodes are requested through the first peer only. Sleeps of 500 ms, 2 s and 5 s separate the
 * stages. main returns right after the processes are loaded, with no exit call.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.SbamException;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.dlpt.impl.LoadBalancingProcess;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BootstrapDemo7 {

	/**
	 * Simple LoadBalancing demo.
	 * @param args
	 * @throws SbamException
	 */
	public static void main(String[] args) throws FileNotFoundException,
			InterruptedException, IOException, SbamException {

		System.out.println("Parsing configuration from args...");
		AbstractBootstrap.parseConfiguration(args);
		PfConfigService.getInstance().setDebug(Boolean.TRUE);
		System.out.println("done.");

		System.out.println("Launching IPL server...");
		AbstractBootstrap.loadIplServer();
		System.out.println("done.");

		System.out.println("Creating first peer as a node hoster...");
		IPeer locPeer = FactoryPeer.createLocalPeerNodeHoster();
		System.out.println("done.");


		System.out.println("Dealing with observation...");
		IPeer obsPeer = locPeer ;
		obsPeer.loadProcess(new GraphObserverPeerProcess());
		locPeer.loadProcess(new ObservablePeerProcess(obsPeer));
		System.out.println("done.");

		
		// Two extra peers are created, giving three entries in peers.
		int nbPeerProxy = 2;
		System.out.println("Creating "+nbPeerProxy+" other peersn...");
		List<IPeer> peers = new ArrayList<IPeer>();
		peers.add(locPeer);
		for (int i = 0; i < nbPeerProxy; i++){
			IPeer p = FactoryPeer.createLocalPeerNodeHoster();
			Thread.sleep(500);
			// Extra peers report to locPeer, whose graph observer therefore collects all three.
			p.loadProcess(new ObservablePeerProcess(locPeer));
			peers.add(p);
		}
		System.out.println("done.");
			
		Thread.sleep(2000);
		// The nodes are added through locPeer alone, via an AbstractLocalPeer cast that holds for
		// the factory's node hoster.
		int nbServices = 100;
		System.out.println("Creating "+nbServices+" services/nodes...");
		((AbstractLocalPeer)locPeer).AddRandomNode(nbServices);
		System.out.println("done.");

		// There is a five-second pause between node creation and loading the balancing process.
		Thread.sleep(5000);
		
		System.out.println("Loading LoadBalancingProcess...");
		// The loop covers every peer in the list, including locPeer.
		for (IPeer peer : peers) {
			System.out.println("  ...for peer " + peer + "...");
			peer.loadProcess(new LoadBalancingProcess());
			System.out.println("  done.");
		}
		System.out.println("done.");
		
	}

}
