/*
 * Starts one node-hosting peer from the configuration file in args[0], may wire observation to it,
 * and returns the peer to the caller. Whether observation happens depends on
 * RunPilot3.observation, not on the flag in BootstrapExp. In debug mode the observerPeerRefs
 * special peer decides whether this peer hosts the observer or reports to a remote one.
 */
package evlalix;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.ElectionSbamException;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.LogObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.PfConfigService;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a node-hosting peer, with optional observation.
 */

public class RunLambdaPeer2 {

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) throws FileNotFoundException, InterruptedException, ElectionSbamException { 
		runLambdaPeer(args);
	}


	/**
	 * @param args the command line arguments
	 */
	public static IPeer runLambdaPeer(String[] args) throws ElectionSbamException {

		// Read the configuration from the given file
		PfConfigService.getInstance().loadConfig(new File(args[0]));
		if (PfConfigService.getInstance().getDebug()) {
			Logger.getLogger(RunLambdaPeer2.class.getName()).log(Level.INFO, PfConfigService.getInstance().toString());
			System.out.println(PfConfigService.getInstance().toString());
			for (int i = 0 ; i < args.length ; i++) {
				System.out.println("args[" + i + "]:" + args[i]);
			}
		}
		System.out.println("Creating first peer as a node hoster...");
		IPeer locPeer = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
		System.out.println("done.");
		System.out.println("Dealing with observation...");
		if (RunPilot3.observation) {
			if (PfConfigService.getInstance().getDebug()) {
				// In debug mode: dealing with watchers
				IPeerRef observerPeerRef = locPeer.getSpecialPeer("observerPeerRefs");

				// If the special reference equals this peer, this peer hosts the observer process.
				// Otherwise it only loads an observable process pointing at that reference.
				if (observerPeerRef.equals(locPeer)) {
					System.out.println("  Dealing with observer...");
					IPeer obsPeer = locPeer;
					if (PfConfigService.getInstance().getDebug()) {
						obsPeer.loadProcess(new GraphObserverPeerProcess());
					} else {
						obsPeer.loadProcess(new LogObserverPeerProcess());
					}
					// The peer observes itself: the observable process targets the same peer that
					// has just loaded the observer process.
					locPeer.loadProcess(new ObservablePeerProcess(obsPeer));
					System.out.println("  done.");
				} else {
					System.out.println("pref: " + observerPeerRef);
					locPeer.loadProcess(new ObservablePeerProcess(observerPeerRef));
				}
			} else {
				// In production mode: local observation
				IPeer obsPeer = locPeer;
				// Outside debug mode no special peer is looked up, and events go to a log observer
				// on this peer.
				obsPeer.loadProcess(new LogObserverPeerProcess());
				locPeer.loadProcess(new ObservablePeerProcess(obsPeer));
			}
		} else {
			System.out.println("  *** no observation ***");
		}
		System.out.println("done.");

		// The caller receives the same peer object with any observation processes already loaded.
		return locPeer;
	}

}
