/*
 * Batch-queue scenario on a single peer that hosts nodes and both schedulers. After booting and
 * observing itself, it serializes the peer's configuration, queues two pilot jobs at Lyon and
 * starts a ComputingAgent on the peer. It then submits a user job for service ZSWAP to the first
 * pilot job listed and prints its Gantt view. Unlike the Debug variant, the user-job scheduler is
 * taken from the peer itself.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.SbamException;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.scheduler.api.IPilotJobInfos;
import fr.inria.graal.sbam.scheduler.api.IPjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUserJobScheduler;
import fr.inria.graal.sbam.scheduler.impl.PilotJobScheduler;
import fr.inria.graal.sbam.worker.impl.ComputingAgent;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BootstrapDemo9 {

	/**
	 * Demo avec batch Queue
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

		((AbstractLocalPeer) locPeer).serializeConfig();
		
		// The casts hold only because the PJSCHEDULERHOSTER group was requested when the peer was
		// created.
		PilotJobScheduler pjs = (PilotJobScheduler) ((IPjSchedulerHoster) locPeer).getPilotJobScheduler();
		
		// Both pilot jobs target Lyon, are submitted one second apart, and are given different
		// time strings.
		pjs.submitPilotJob(1, 4, 2, "00:03:00", "Lyon");
		Thread.sleep(1000);
		pjs.submitPilotJob(2, 4, 2, "00:02:00", "Lyon");
		
		ComputingAgent ca = new ComputingAgent(locPeer);
		// The value returned by setAndGetMeshAccess is discarded; only the call is wanted.
		ca.setAndGetMeshAccess();
		
		Thread.sleep(1000);

		String serviceName = "ZSWAP";
		// This cast is valid because of the UJSCHEDULERHOSTER group.
		IUserJobScheduler ujs = ((IUjSchedulerHoster) locPeer).getUserJobScheduler();
		// get(0) throws if the service has no pilot-job information yet, and the exception
		// propagates out of main.
		IPilotJobInfos pjinfo = ujs.getPilotJobInfos(serviceName).get(0);
		System.out.println("Submiting suj...");
		ujs.submitUserJob(1, 1, 2, "00:01:00", "sleep 180", pjinfo);
		
		Thread.sleep(1000);
		System.out.println("Getting info for...");
		ujs.displayGantt(serviceName);
	}

}
