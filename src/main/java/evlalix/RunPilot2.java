/*
 * Runs one service-tree experiment end to end and exits. It sets up the peers, asks the pilot-job
 * scheduler for n service names built from deep and wide, and inserts them into the mesh, either
 * as one hierarchical message over the sorted list or as one insertion query per service. It then
 * has the scheduler filter nbPull of those names and sends one retrieval query per filtered name
 * through the user-job scheduler. All steps share the static counts, the services list and
 * logFile. Each acknowledged message adds one tab-separated row to log/experiment.log.
 */
package evlalix;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.AbstractAgentMessage;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.LogObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.InsertionFlooderService;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.Utils;
import fr.inria.graal.sbam.dlpt.impl.FilterListOfServices;
import fr.inria.graal.sbam.dlpt.messages.GetListOfServices;
import fr.inria.graal.sbam.dlpt.messages.HierarchicalInsertionMessage;
import fr.inria.graal.sbam.dlpt.messages.InsertionQuery;
import fr.inria.graal.sbam.dlpt.messages.RetrieveQueryAbstract;
import fr.inria.graal.sbam.dlpt.messages.RetrieveQueryBasic;
import fr.inria.graal.sbam.dlpt.messages.RetrieveQueryOptim;
import fr.inria.graal.sbam.scheduler.api.IPjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.impl.PilotJobScheduler;
import fr.inria.graal.sbam.scheduler.impl.UserJobScheduler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
This experiment builds a tree by inserting services using the message passing mode (sequential or hierarchical).
Generating N services with given deep and wide as parameters.
Then pulling nbPull registered services.
*
*/
public class RunPilot2 {

   
    /**
     * Depth and width of the service tree; they are printed through getCard and passed to service
     * generation.
     */
    private static int deep;
    private static int wide;
    /**
     * Number of services asked for when generating.
     */
    private static int n;
    /**
     * Opened by startPilot; main's finally closes it only if it was opened, which matters when an
     * exception occurs earlier.
     */
    private static BufferedWriter logFile;
    /**
     * Number of services asked of the filter, and so the expected number of retrieval queries.
     */
    private static int nbPull;
    /**
     * List returned by generation; the hierarchical branch sorts it in place, so the filter later
     * receives the sorted order.
     */
    private static List<String> services;
    /**
     * When true, the pilot reuses the bootstrap peer instead of creating a new local peer; both
     * paths through main leave it false.
     */
    private static boolean reallyDebugALot = false;
    private static boolean hierarchically = true; // insertion is hierarchical, else it is sequential.
    
    /**
     * With no arguments, builds a local setup with fixed values. Otherwise args[0] is the config
     * file and args[1] to args[4] are n, nbPull, deep and wide. A missing or non-integer value
     * throws, and the catch prints the exception.
     */
    public static void main(String[] args) throws FileNotFoundException, InterruptedException, IOException {
		try {

	        if (args.length == 0) {

	            // Observation is switched off, so startPilot loads no observer processes in this
	            // path.
	            BootstrapExp.observation = false;
	    		hierarchically = true;
	    		
	    		BootstrapExp.bootstrapExp(new String[]{"DEBUG"}); 
	
	    		System.out.println("Serializing config...");
	    		// The serialized config string becomes args[0], which startPilot loads with new
	    		// File(args[0]).
	    		String config = ((AbstractLocalPeer)BootstrapExp.locPeer).serializeConfig();
	    		System.out.println("done.");
	
	    		String[] args2 = new String[] { config };
	
	    		// Four lambda peers are started from the same config before the pilot peer is
	    		// created.
	    		RunLambdaPeer.runLambdaPeer(args2); //init first peer
	    		RunLambdaPeer.runLambdaPeer(args2); //init second peer
	    		RunLambdaPeer.runLambdaPeer(args2); //init third peer
	    		RunLambdaPeer.runLambdaPeer(args2); //init fourth peer
	
	        	// Defaults: 500 services, 200 retrievals, and a tree of depth 18 and width 2.
	        	n = 500;
	        	nbPull = 200;
	            deep = 18;
	            wide = 2;
	            
	            reallyDebugALot = false;
	            
	            startPilot(args2);    
	        } else {
	            n = Integer.parseInt(args[1]);
	            nbPull = Integer.parseInt(args[2]);
	            deep = Integer.parseInt(args[3]);
	            wide = Integer.parseInt(args[4]);
	            startPilot(args);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (logFile != null) {
				logFile.close();
			}
		}
        
        
    }

    /**
     *
     * @param args pf_config file
     */
    private static void startPilot(String[] args) throws IOException {
        
    	
        // The node count of the deep/wide tree is only printed; it does not limit n.
        System.out.println("Tree size: " + InsertionFlooderService.getCard(deep, wide) + " nodes.");
    	System.out.println("Let's go for " + n + " services injected and "+ nbPull+" retrieve requests.");
    	
    			// init log first to track generation of services...
        Utils.mkdir("log");

        // FileWriter without the append flag truncates any earlier log. Every row written later
        // follows this eight-column header.
        logFile = new BufferedWriter(new FileWriter(new File("log/experiment.log")));
        logFile.write("date" + '\t'
        		+ "duration" + '\t'
        		+ "Class" + '\t'
                + "nbLogHop" + '\t'
                + "nbPhyHop" + '\t'
                + "nbFwd" + '\t'
                + "key" + '\t'
                + "nbOptm"+'\n');

        // The config must be loaded before getDebug is read, and before the peer is created.
        PfConfigService.getInstance().loadConfig(new File(args[0]));
        if (PfConfigService.getInstance().getDebug()) {
            Logger.getLogger(RunPilot2.class.getName()).log(Level.INFO, PfConfigService.getInstance().toString());
            System.out.println(PfConfigService.getInstance().toString());
            for (int i = 0; i < args.length; i++) {
                System.out.println("args[" + i + "]:" + args[i]);
            }
        }


        System.out.println("Creating Pilot peer...");
        IPeer locPeer = null;
        if(reallyDebugALot)
			locPeer = BootstrapExp.locPeer;
        else
        	locPeer = FactoryPeer.createLocalPeer(new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.NODEHOSTER,FactoryPeer.PEERGROUP.PJSCHEDULERHOSTER,FactoryPeer.PEERGROUP.UJSCHEDULERHOSTER});
        System.out.println("done.");

        System.out.println("Dealing with observation...");
        // In debug mode, one observable process is loaded per configured observer reference.
        // Otherwise the local peer loads a log observer and also observes itself.
        if(BootstrapExp.observation){
	        if (PfConfigService.getInstance().getDebug()) {
		            //debug mode
		        for (IPeerRef r : PfConfigService.getInstance().getObserverPeerRefs()) {
			        System.out.println("pref: " + r);
			        //the local peer is the observed one
			        locPeer.loadProcess(new ObservablePeerProcess(r));
		        }
	        }else{
		        //the local peer is only an observer
		        IPeer obsPeer = locPeer;
		        obsPeer.loadProcess(new LogObserverPeerProcess());
		        //the load peer is the observed one
		        locPeer.loadProcess(new ObservablePeerProcess(obsPeer));
	        }
        }else{
        	System.out.println("  *** no observation ***");
        }
        System.out.println("done.");

        
        System.out.println("Loading PjScheduler...");
        PilotJobScheduler pjs = (PilotJobScheduler) ((IPjSchedulerHoster) locPeer).getPilotJobScheduler();
        System.out.println("done.");

        
        System.out.println("Generating "+n+" services...");
        // The pilot scheduler is both sender and destination. waitAndGetAgentMessageResponse
        // blocks and returns the acknowledged message, which carries the generated services.
        GetListOfServices l = new GetListOfServices(pjs,pjs, n, deep,wide);
        pjs.sendAgentMessage(l, true);
        GetListOfServices ackL = pjs.waitAndGetAgentMessageResponse(l);
        services = ackL.getServices();
        // This message is not a keyed query, so the key and nbOptm columns are written as 0.
        logFile.write("" + (System.currentTimeMillis()) + '\t'
        		+ (ackL.getEnd() - ackL.getStart()) + '\t'
                + ackL.getClass().getSimpleName() + '\t'
                + ackL.getNbLogHop() + '\t'
                + ackL.getNbPhyHop() + '\t'
                + ackL.getNbFwd() +'\t'
                + "0" + '\t'
                + "0" + '\n');
        if (PfConfigService.getInstance().getDebug())
	        System.out.println(ackL.toString());
        System.out.println("done.");
        
        
        if(hierarchically){
        	System.out.println("Inserting services hierarchically...");
            // The sort changes services in place before the whole list travels in one message.
            Collections.sort(services);

            // One message covers every service. It is addressed to the reference returned by
            // setAndGetMeshAccess, and only one log row is written for it.
            HierarchicalInsertionMessage m = new HierarchicalInsertionMessage(pjs,pjs.setAndGetMeshAccess(), services);
            pjs.sendAgentMessage(m, true);
            AbstractAgentMessage ackM = pjs.waitAndGetAgentMessageResponse(m);
            logFile.write("" + (System.currentTimeMillis()) + '\t'
            		+ (ackM.getEnd() - ackM.getStart()) + '\t'
                    + ackM.getClass().getSimpleName() + '\t'
                    + ackM.getNbLogHop() + '\t'
                    + ackM.getNbPhyHop() + '\t'
                    + ackM.getNbFwd() +'\t'
                    + "0" + '\t'
                    + "0" + '\n');
            if (PfConfigService.getInstance().getDebug())
            	System.out.println(ackM.toString());
            System.out.println("done.");
        }else{
        	System.out.println("Inserting services sequentially...");
            // Mesh access is set once before the loop and asked for again for each query.
            pjs.setAndGetMeshAccess();
            int counter = 0;
            for (String s : services) {
            	
                // Each service is inserted with the same resource string. Each one writes its own
                // row, including the query's key and nbOptm.
                InsertionQuery q = new InsertionQuery(pjs,pjs.setAndGetMeshAccess(), "anySerializableResource", s);
                pjs.sendAgentMessage(q, true);
                InsertionQuery ackQ = pjs.waitAndGetAgentMessageResponse(q);
                logFile.write("" + (System.currentTimeMillis()) + '\t'
                		+ (ackQ.getEnd() - ackQ.getStart()) + '\t' //rtt
                        + ackQ.getClass().getSimpleName() + '\t'
                        + ackQ.getNbLogHop() + '\t'
                        + ackQ.getNbPhyHop() + '\t'
                        + ackQ.getNbFwd()+'\t'
                        + ackQ.getKey() + '\t'
                        + ackQ.getNbOptm()+'\n');
                
                if (PfConfigService.getInstance().getDebug()) {
                	System.out.println("\nInserting query #" + counter++);
		            System.out.println(ackQ.toString());
                }
            }
            System.out.println("done.");
        }
        
        
        
        System.out.println("Loading UjScheduler...");
        UserJobScheduler ujs = (UserJobScheduler) ((IUjSchedulerHoster) locPeer).getUserJobScheduler();
        System.out.println("done.");

        System.out.println("Filtering "+nbPull+" services...");        
        // The filter may return a different number of services than nbPull, which is why
        // realNbPull is measured and checked below.
        FilterListOfServices f = new FilterListOfServices(pjs,pjs, services , nbPull);
        pjs.sendAgentMessage(f, true);
        FilterListOfServices ackF = pjs.waitAndGetAgentMessageResponse(f);
        List<String> filteredServices = ackF.getFilteredServices();
        logFile.write("" + (System.currentTimeMillis()) + '\t'
        		+ (ackF.getEnd() - ackF.getStart()) + '\t' //rtt
                + ackF.getClass().getSimpleName() + '\t'
                + ackF.getNbLogHop() + '\t'
                + ackF.getNbPhyHop() + '\t'
                + ackF.getNbFwd()+'\t'
                + "0" + '\t'
                + "0"+'\n');
        if (PfConfigService.getInstance().getDebug())
        	System.out.println(ackF.toString());
        System.out.println("done.");

        
        System.out.println("Retrieving "+nbPull+" services...");
        ujs.setAndGetMeshAccess();
        int counter = 0;
        RetrieveQueryAbstract q;
        // The basic/optimized split is based on the real filtered count, not on nbPull.
        int realNbPull = filteredServices.size();
        if(realNbPull != nbPull)
        	System.out.println("Warning real nb Retrieve Query: " + realNbPull + "!");
        for (String s : filteredServices) {
        	// Reconnects before attempts 0, 20, 40 and so on. Failed sends also advance counter,
        	// so the schedule counts attempts rather than successes.
        	if(counter % 20 == 0) ujs.reconnectToMesh();
        	// first half uses basic retrieval, second half the optimized one
        	if (counter < ((int) (realNbPull / 2.0))) {
                // With 200 filtered services, (int)(200/2.0)=100, so indices 0–99 use basic
                // retrieval and 100–199 use the optimized one. With 5 services, (int)2.5=2, so 0–1
                // are basic and 2–4 are optimized.
                q = new RetrieveQueryBasic(ujs,ujs.setAndGetMeshAccess(), s);
            } else {
                q = new RetrieveQueryOptim(ujs,ujs.setAndGetMeshAccess(), s);
            }
    		// Prints a single progress marker when the index reaches 1000.
    		if (counter == 1000) {
				System.out.println("...");
			}
            // If a send fails, the service is skipped without waiting or logging. counter still
            // advances, so later queries keep their place in the split and the reconnect schedule.
            try{
            	ujs.sendAgentMessage(q, true);
            }catch(Exception e){
            	e.printStackTrace();
            	counter++;
            	continue;
            }
            RetrieveQueryAbstract castQ = ujs.waitAndGetAgentMessageResponse(q);
            logFile.write("" + (System.currentTimeMillis()) + '\t'
            		+ (castQ.getEnd() - castQ.getStart()) + '\t' //rtt
                    + castQ.getClass().getSimpleName() + '\t'
                    + castQ.getNbLogHop() + '\t'
                    + castQ.getNbPhyHop() + '\t'
                    + castQ.getNbFwd() +'\t'
                    + castQ.getKey() + '\t'
                    + castQ.getNbOptm() +'\n');
            if (PfConfigService.getInstance().getDebug()) {
		            System.out.println("\nRetrieving query #" + counter);
		            System.out.println(castQ.toString());
            }
            counter++;
        }
        System.out.println("done.");
        
        System.out.println("Ending...");
        // The log is closed here before exit, because the System.exit call below stops main's
        // finally from running.
        logFile.close();

        File file;
		try {
			// An empty end.txt is created in the working directory after the log is closed. An
			// IOException is logged at SEVERE and does not stop the exit.
			file = new File("end.txt");
			file.createNewFile();
		} catch (IOException ex) {
            Logger.getLogger(RunPilot2.class.getName()).log(Level.SEVERE, null, ex);
		}
        System.out.println("done.");
        // Terminates the JVM with status 0.
        System.exit(0);
    }

}
