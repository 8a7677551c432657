/*
 * Starts the bootstrap side of the platform and writes out its configuration. bootstrapExp parses
 * the arguments, turns on local-message optimization, launches the IPL server and creates the
 * node-hosting peer stored in locPeer. main then casts that peer to AbstractLocalPeer to serialize
 * the configuration.
 */
package evlalix;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.LogObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.PfConfigService;

public class BootstrapExp {

	/**
	 * Set by bootstrapExp and null until then, so bootstrapExp must run before anything casts or
	 * uses it.
	 */
	public static IPeer locPeer;

	/**
	 * Off unless a caller sets it; RunLambdaPeer reads this same flag for its own observation
	 * choice.
	 */
	public static boolean observation = false;

	/**
	 * @param args command line arguments
	 * @see AbstractBootstrap
	 */
	public static void main(String[] args) {
		bootstrapExp(args);
		System.out.println("Serializing config...");
		((AbstractLocalPeer) locPeer).serializeConfig();
		System.out.println("done.");
	}

	/**
	 * @param args command line arguments
	 * @see AbstractBootstrap
	 */
	public static void bootstrapExp(String[] args) {
		System.out.println("Parsing configuration from args...");
		AbstractBootstrap.parseConfiguration(args);
		PfConfigService.getInstance().optimizeLocalMessages = true;
		System.out.println("done.");
		System.out.println("Launching IPL server...");
		AbstractBootstrap.loadIplServer();
		System.out.println("done.");
		System.out.println("Creating first peer as a node hoster...");
		locPeer = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
		System.out.println("done.");
		System.out.println("Dealing with observation...");
		// With observation on, the peer observes itself. It loads a graph observer in debug mode
		// or a log observer otherwise, then adds an observable process that reports to that same
		// peer.
		if (observation) {
			IPeer obsPeer = locPeer;
			if (PfConfigService.getInstance().getDebug()) {
				obsPeer.loadProcess(new GraphObserverPeerProcess());
			} else {
				obsPeer.loadProcess(new LogObserverPeerProcess());
			}
			locPeer.loadProcess(new ObservablePeerProcess(obsPeer));
		} else {
			System.out.println("  *** no observation ***");
		}
		System.out.println("done.");
	}
	
}
