/*
 * Boots the platform with debug off and creates one node-hosting peer that observes itself. It
 * then hands that peer to the console UI, whose run call takes over the main thread.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.SbamException;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.UIConsoleService;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BootstrapDemo6 {

	/**
	 * Simple cli demo.
	 * 
	 * @param args
	 * @throws SbamException
	 */
	public static void main(String[] args) throws FileNotFoundException,
			InterruptedException, IOException, SbamException {

		System.out.println("Parsing configuration from args...");
		AbstractBootstrap.parseConfiguration(args);
		// Debug is turned off here, unlike the node-linking demos.
		PfConfigService.getInstance().setDebug(Boolean.FALSE);
		System.out.println("done.");

		System.out.println("Launching IPL server...");
		AbstractBootstrap.loadIplServer();
		System.out.println("done.");

		System.out.println("Creating first peer as a node hoster...");
		IPeer locPeer = FactoryPeer.createLocalPeerNodeHoster();
		System.out.println("done.");


		System.out.println("Dealing with observation...");
		// Observer and observed are the same peer, so the graph observer sees only this peer's own
		// reports.
		IPeer obsPeer = locPeer ;
		obsPeer.loadProcess(new GraphObserverPeerProcess());
		locPeer.loadProcess(new ObservablePeerProcess(obsPeer));
		System.out.println("done.");




		System.out.println("End of boostrap, running UI console...");
		UIConsoleService cli = UIConsoleService.getInstance(locPeer);
		// Casting null to String fixes its static type, so the call resolves to the run overload
		// that takes a String.
		cli.getG().run((String) null);
	}

}
