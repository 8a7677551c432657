/*
 * Console demo for one peer that hosts nodes, a pilot-job scheduler and a user-job scheduler.
 * After booting with debug off and observing itself, it gives the fake site configuration service
 * the site names Lyon and Luxembourg. If tmp/g5k_config.xml exists it loads that site
 * configuration, then it runs the console UI.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.SbamException;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.G5KFakeConfigurationService;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.UIConsoleService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BootstrapDemo8 {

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
		PfConfigService.getInstance().setDebug(Boolean.FALSE);
		System.out.println("done.");

		System.out.println("Launching IPL server...");
		AbstractBootstrap.loadIplServer();
		System.out.println("done.");

		System.out.println("Creating first peer as a node hoster...");
		// The three groups are requested together, so this single peer holds the node, pilot-job
		// and user-job roles that the casts in the scheduler demos depend on.
		IPeer locPeer = FactoryPeer.createLocalPeer(
				FactoryPeer.PEERGROUP.NODEHOSTER
				, FactoryPeer.PEERGROUP.PJSCHEDULERHOSTER
				, FactoryPeer.PEERGROUP.UJSCHEDULERHOSTER
				);

		System.out.println("Dealing with observation...");
		IPeer obsPeer = locPeer ;
		obsPeer.loadProcess(new GraphObserverPeerProcess());
		locPeer.loadProcess(new ObservablePeerProcess(obsPeer));
		System.out.println("done.");

		// Both site calls go to the same service instance obtained for locPeer. Lyon goes through
		// knowThisUniqueSite and Luxembourg through setThisSiteAsknow, in that order.
		G5KFakeConfigurationService.getInstance(locPeer).knowThisUniqueSite("Lyon"); 
		G5KFakeConfigurationService.getInstance(locPeer).setThisSiteAsknow("Luxembourg");

		// The path is relative to the working directory. When the file is missing, the load is
		// skipped without any message.
		if (new File("tmp/g5k_config.xml").exists()){
			((AbstractLocalPeer) locPeer).loadG5kConfig("tmp/g5k_config.xml");
		}

		System.out.println("End of boostrap, running UI console...");
		UIConsoleService cli = UIConsoleService.getInstance(locPeer);
		// The null argument is cast to String so that it resolves to the String overload of run.
		cli.getG().run((String) null);

	}

}
