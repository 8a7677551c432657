/*
 * Bootstraps a peer that hosts nodes and both pilot-job and user-job schedulers, then either runs
 * a scripted scenario or opens an interactive Groovy console. Init parses configuration, starts
 * the IPL server, creates the local peer, makes it observe itself, and stores the schedulers and
 * the G5K configuration service in static fields. main, run and getG5kConf read those fields, so
 * Init has to run first. With AUTO as the first argument, run submits one pilot job and then user
 * jobs onto it. With no arguments, the fields are exposed to the console as variables.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.SbamException;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.G5KFakeConfigurationService;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.UIConsoleService;
import fr.inria.graal.sbam.scheduler.api.IPilotJobInfos;
import fr.inria.graal.sbam.scheduler.api.IPjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUserJobScheduler;
import fr.inria.graal.sbam.scheduler.impl.PilotJobScheduler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class SchedulingFramework {
    /**
     * Static fields are set once by Init and stay null until it returns.
     */
    private static G5KFakeConfigurationService g5kConf ;
    private static IUserJobScheduler ujs ;
    private static PilotJobScheduler pjs ;
    private static IPeer locPeer ;

    /**
     * MAIN
     */
    public static void main(String[] args) throws FileNotFoundException, InterruptedException, IOException, SbamException {
    	Init(args);
    	System.out.println("End of boostrap, running UI console...");
    	UIConsoleService cli = UIConsoleService.getInstance(locPeer);
    	// Any first argument other than AUTO matches neither branch, so main ends right after
    	// bootstrap without a console; the same args are also parsed as configuration in Init.
    	if (args.length > 0 ){
    		if (args[0].equals("AUTO")){
    			run(args);
    		}

    	}
    	else{
    		// These names let console scripts reach the services directly, for example by calling
    		// submitPilotJob on pjs.
    		cli.setVariable("g5kconf",g5kConf);
    		cli.setVariable("pjs",pjs);
    		cli.setVariable("ujs", ujs);        

    		cli.getG().run((String) null);
    	}

    }

    /**
     * Getter for g5kConf
     */
    public static G5KFakeConfigurationService getG5kConf() {
        // Each call also prints the configuration as a side effect.
        g5kConf.printG5kConf();
        return g5kConf;
    }
    /**
     * Init Deploiement 
     */

    private static void Init(String[] args){
    	System.out.println("Parsing configuration from args...");
        AbstractBootstrap.parseConfiguration(args);
        // Debug is switched off after parsing, replacing any value that parsing stored on the
        // shared instance.
        PfConfigService.getInstance().setDebug(Boolean.FALSE);
        System.out.println("done.");
    	
        System.out.println("Launching IPL server...");
		AbstractBootstrap.loadIplServer();
        System.out.println("done.");
        
        System.out.println("Creating first peer as a node and scheduler hoster ...");
        locPeer = FactoryPeer.createLocalPeer(new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.NODEHOSTER,
                FactoryPeer.PEERGROUP.PJSCHEDULERHOSTER, FactoryPeer.PEERGROUP.UJSCHEDULERHOSTER});

        System.out.println("Dealing with observation...");
        //The local peer observes itself
        IPeer obsPeer = locPeer;
        obsPeer.loadProcess(new GraphObserverPeerProcess());
        //Load observer of graph embedded inside P2P process model
        locPeer.loadProcess(new ObservablePeerProcess(obsPeer));
        System.out.println("done.");
        

        System.out.println("Loading PjSchedulerHostingProcess...");
        // These casts rely on the peer groups requested above; this one also requires the
        // scheduler to be the concrete PilotJobScheduler class.
        pjs = (PilotJobScheduler) ((IPjSchedulerHoster) locPeer).getPilotJobScheduler();
        System.out.println("done.");


        System.out.println("Loading UjSchedulerHostingProcess...");
        ujs = ((IUjSchedulerHoster) locPeer).getUserJobScheduler();
        System.out.println("done.");


        System.out.println("Instanciating G5KFakeConfigurationService...");
        g5kConf = G5KFakeConfigurationService.getInstance(locPeer);
        System.out.println("done.");
        
    }
    private static void run(String[] args) throws InterruptedException{
    	g5kConf.printG5kConf();
        
        pjs.submitPilotJob(1, 4, 2, "00:30:00","Lyon");
        // A fixed two-second pause precedes the query below; if the pilot job is not listed by
        // then, the inner loop submits nothing.
        Thread.sleep(2000);
        // A single service is processed, with a Gantt display before and after its submissions.
        for (String service: new String[] {"ZSWAP"}){
	        ujs.displayGantt(service);
	        List<IPilotJobInfos> pjis = ujs.getPilotJobInfos(service);
	        // One user job is submitted per pilot job returned, so an empty list submits none.
	        for (IPilotJobInfos pji: pjis){
	        	ujs.submitUserJob(1, 1, 2, "00:15:00", "sleep 36000", pji);
	        }
	        System.out.println(ujs.getPilotJobInfos(service));
	        Thread.sleep(500);
	        ujs.displayGantt(service);
	        Thread.sleep(2000);
        }

    }

}
