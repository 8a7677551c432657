/*
 * Scripted scheduler run without the console. It boots with debug off, creates one observed peer
 * with the node and both scheduler roles, plus a plain second peer that reports to the same
 * observer. It submits pilot jobs to Luxembourg and Lyon, then submits one user job for service
 * DROTMG onto the first pilot job returned and prints a Gantt view. Fixed one-second sleeps sit
 * between the submissions and the lookups.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.SbamException;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.scheduler.api.IPilotJobInfos;
import fr.inria.graal.sbam.scheduler.api.IPjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUserJobScheduler;
import fr.inria.graal.sbam.scheduler.impl.PilotJobScheduler;
import fr.inria.graal.sbam.scheduler.impl.UserJobScheduler;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BootstrapDemo8Debug {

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

		// This peer is created with no group arguments and only loads an observable process that
		// reports to obsPeer.
		IPeer secondPeer = FactoryPeer.createLocalPeer();
		secondPeer.loadProcess(new ObservablePeerProcess(obsPeer));

		// Both casts assume locPeer hosts a pilot-job scheduler of class PilotJobScheduler; the
		// PJSCHEDULERHOSTER group requested above is what provides it.
		PilotJobScheduler pjs = (PilotJobScheduler) ((IPjSchedulerHoster) locPeer).getPilotJobScheduler();
		
		System.out.println(pjs.getKnowSites());
		// The two pilot jobs target different sites and are submitted one second apart.
		pjs.submitPilotJob(2, 4, 2, "00:20:00", "Luxembourg");
		Thread.sleep(1000);
		pjs.submitPilotJob(1, 4, 2, "00:30:00", "Lyon");
		
		Thread.sleep(1000);

		// send user job
		Thread.sleep(1000);
		String serviceName = "DROTMG";
		// The user-job scheduler is built here directly on locPeer, rather than fetched from the
		// peer.
		IUserJobScheduler ujs = new UserJobScheduler(locPeer);

		// get(0) throws if no pilot-job information is yet listed for the service, and that
		// exception leaves main.
		IPilotJobInfos pjinfo = ujs.getPilotJobInfos(serviceName).get(0);
		System.out.println("Submiting suj...");
		// The user job's command is the shell string "sleep 180", bound to the pilot job chosen
		// just above.
		ujs.submitUserJob(1, 1, 2, "00:01:00", "sleep 180", pjinfo);

		Thread.sleep(1000);

		System.out.println("Getting info for...");
		ujs.displayGantt(serviceName);

		System.out.println("End.");
	}

}
