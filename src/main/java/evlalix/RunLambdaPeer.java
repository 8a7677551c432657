/*
 * Starts one node-hosting peer from the configuration file named by args[0] and may attach
 * observation to it. The configuration is loaded first because the observation branch reads the
 * debug flag and observer references from the PfConfigService singleton.
 */
package evlalix;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.LogObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.PfConfigService;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RunLambdaPeer {

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) throws FileNotFoundException, InterruptedException { 
		runLambdaPeer(args);
	}


	/**
	 * @param args the command line arguments
	 */
	public static void runLambdaPeer(String[] args)  {

		PfConfigService.getInstance().loadConfig(new File(args[0]));
		if (PfConfigService.getInstance().getDebug()) {
			Logger.getLogger(RunLambdaPeer.class.getName()).log(Level.INFO, PfConfigService.getInstance().toString());
			System.out.println(PfConfigService.getInstance().toString());
			for (int i = 0 ; i < args.length ; i++) {
				System.out.println("args[" + i + "]:" + args[i]);
			}
		}
		System.out.println("Creating first peer as a node hoster...");
		IPeer locPeer = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
		System.out.println("done.");
		System.out.println("Dealing with observation...");
		// Governed by BootstrapExp.observation, which is false unless a caller sets it, so by
		// default no observation process is loaded.
		if (BootstrapExp.observation) {
			// In debug mode the peer gets one observable process for each configured observer
			// reference. Otherwise it hosts a log observer and reports to itself.
			if (PfConfigService.getInstance().getDebug()) {
				for (IPeerRef r : PfConfigService.getInstance().getObserverPeerRefs()) {
					System.out.println("pref: " + r);
					locPeer.loadProcess(new ObservablePeerProcess(r));
				}
			} else {
				IPeer obsPeer = locPeer;
				obsPeer.loadProcess(new LogObserverPeerProcess());
				locPeer.loadProcess(new ObservablePeerProcess(obsPeer));
			}
		} else {
			System.out.println("  *** no observation ***");
		}
		System.out.println("done.");
	}
}
