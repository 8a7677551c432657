/*
 * Demo of the scheduler layer. After parsing configuration and starting a local IPL server, it
 * creates one peer that acts as node hoster, pilot-job scheduler hoster and user-job scheduler
 * hoster, plus a second plain peer; both are observed by the first. It submits pilot jobs to two
 * named sites and then a user job onto the first pilot job offered for the DROT service. Finally
 * it prints that service's Gantt view. One-second pauses follow each submission.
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

public class BootstrapDemo10 {

    public static void main(String[] args) throws FileNotFoundException, InterruptedException, IOException, SbamException {
        IPeer obsPeer, secondPeer, locPeer;

        System.out.println("Parsing configuration from args...");
        // Parse the args
        AbstractBootstrap.parseConfiguration(args);
        // Debug is forced off after parsing, overriding whatever the arguments set.
        PfConfigService.getInstance().setDebug(Boolean.FALSE);
        System.out.println("done.");

        System.out.println("Launching IPL server...");
        //used local ipl server (as debug)
        AbstractBootstrap.loadIplServer();
        System.out.println("done.");

        System.out.println("Creating first peer as a node hoster...");

        // Requesting the PJSCHEDULERHOSTER group here is what the cast to IPjSchedulerHoster below
        // relies on.
        locPeer = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER,
                FactoryPeer.PEERGROUP.PJSCHEDULERHOSTER,
                FactoryPeer.PEERGROUP.UJSCHEDULERHOSTER);

        System.out.println("Dealing with observation...");
        // The observer and the first observed peer are the same object.
        obsPeer = locPeer;
        obsPeer.loadProcess(new GraphObserverPeerProcess());

        locPeer.loadProcess(new ObservablePeerProcess(obsPeer));
        System.out.println("done.");

        //create some peers to work with
        secondPeer = FactoryPeer.createLocalPeer();
        // The second peer reports to the first peer's graph observer.
        secondPeer.loadProcess(new ObservablePeerProcess(obsPeer));

        // Casts to the concrete PilotJobScheduler to reach getKnowSites and submitPilotJob.
        PilotJobScheduler pjs = (PilotJobScheduler) ((IPjSchedulerHoster) locPeer).getPilotJobScheduler();
        System.out.println(pjs.getKnowSites());

        pjs.submitPilotJob(2, 4, 2, "00:20:00", "Luxembourg");
        Thread.sleep(1000);
        pjs.submitPilotJob(1, 4, 2, "00:30:00", "Lyon");
        Thread.sleep(1000);

        String serviceName = "DROT";
        IUserJobScheduler ujs = new UserJobScheduler(locPeer);
        // get(0) throws IndexOutOfBoundsException if no pilot job is listed for the service, so
        // the submissions above must be visible by this point.
        IPilotJobInfos pjinfo = ujs.getPilotJobInfos(serviceName).get(0);

        System.out.println("Submiting suj...");
        // The user job runs the shell command "sleep 180" on the chosen pilot job.
        ujs.submitUserJob(1, 1, 2, "00:01:00", "sleep 180", pjinfo);

        Thread.sleep(1000);
        System.out.println("Getting info for...");

        // Displays the Gantt view for the same service name used to pick the pilot job.
        ujs.displayGantt(serviceName);

        System.out.println("End.");
    }

}
