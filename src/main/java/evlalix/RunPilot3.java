/*
 * Runs the same insert-then-retrieve experiment, but the service names are read from a keys file
 * through GetListOfServicesFromFile. The pilot peer comes from RunLambdaPeer2, and the filter runs
 * before insertion. Every acknowledged message goes through writeLog, which opens
 * log/experiment.log on first use and writes one six-column row. Retrieval has no per-query error
 * handling, so any failure stops the run and reaches main's catch.
 */
package evlalix;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractAgentMessage;
import fr.inria.graal.sbam.core.impl.ElectionSbamException;
import fr.inria.graal.sbam.core.services.InsertionFlooderService;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.Utils;
import fr.inria.graal.sbam.dlpt.impl.FilterListOfServices;
import fr.inria.graal.sbam.dlpt.messages.GetListOfServicesFromFile;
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
This experiment reads services from a keys file, inserts them, then retrieves nbPull of them.
*
*/
public class RunPilot3 {

    private static int deep;
    private static int wide;
    private static int n;
    private static int nbPull;
    public static boolean observation = true;
    private static boolean hierarchically = true;
	private static BufferedWriter logFile;
    /**
     * Relative path of the keys file: under data/ when there are no arguments, and a bare file
     * name in the working directory otherwise.
     */
    private static String serviceFilename;
    private static List<String> services;
    /**
     * Filled by the filter before insertion, then read by the retrieval loop.
     */
    private static List<String> filteredServices;

	
    /**
     * Takes the same argument layout as the other runner: config path, then n, nbPull, deep and
     * wide in args[1] to args[4].
     */
    public static void main(String[] args) throws FileNotFoundException,
			InterruptedException, IOException {

    	try {
    		
	        if (args.length == 0) {
	    		observation = true;
	    		serviceFilename = "data/d_w_n_25_2_2560000_keys.txt";
	    		
	    		BootstrapExp2.bootstrapExp(new String[]{"DEBUG"});
	    		BootstrapExp2.serializeConfig();
	    		// The same config path is given to four lambda peers and then to startPilot, which
	    		// starts one more peer from it as the pilot.
	    		String[] args2 = new String[] { "tmp/pf_config.xml" };
	    
	    		RunLambdaPeer2.runLambdaPeer(args2); //init first peer
	    		RunLambdaPeer2.runLambdaPeer(args2); //init second peer
	    		RunLambdaPeer2.runLambdaPeer(args2); //init third peer
	    		RunLambdaPeer2.runLambdaPeer(args2); //init fourth peer
	
	        	// Defaults: 50 services, 20 retrievals, and a tree of depth 25 and width 2.
	        	n = 50;
	        	nbPull = 20;
	            deep = 25;
	            wide = 2;

	            startPilot(args2);    
	        } else {
	        	serviceFilename = "d_w_n_25_2_2560000_keys.txt";
	            n = Integer.parseInt(args[1]);
	            nbPull = Integer.parseInt(args[2]);
	            deep = Integer.parseInt(args[3]);
	            wide = Integer.parseInt(args[4]);
	            
	            startPilot(args);
	        }
    	} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// logFile stays null until writeLog is first called, so a failure before that leaves
			// nothing to close.
			if (logFile != null) {
				logFile.close();
			}
		}
        
        
    }

    /**
     *
     * @param args pf_config file
     */
    private static void startPilot(String[] args) throws IOException, ElectionSbamException {
    	
        System.out.println("Tree size: " + InsertionFlooderService.getCard(deep, wide) + " nodes.");
    	System.out.println("Let's go for " + n + " services injected and "+ nbPull+" retrieve requests.");
    			
    	// The pilot peer is created by the same routine as the lambda peers. It must host both
    	// schedulers for the casts below to succeed.
    	IPeer locPeer = RunLambdaPeer2.runLambdaPeer(args);
        
        System.out.println("Loading PjScheduler...");
        PilotJobScheduler pjs = (PilotJobScheduler) ((IPjSchedulerHoster) locPeer).getPilotJobScheduler();
        System.out.println("done.");

        
        System.out.println("Generating "+n+" services...");
        // The file name is passed along with n, deep and wide; the response's list may hold fewer
        // than n entries, which is why its size is printed.
        GetListOfServicesFromFile l = new GetListOfServicesFromFile(pjs,pjs, n, deep,wide, serviceFilename);
        pjs.sendAgentMessage(l, true);
        GetListOfServicesFromFile ackL = pjs.waitAndGetAgentMessageResponse(l);
        services = ackL.getServices();
        // This first writeLog call creates the log directory and the file.
        writeLog(ackL);
        if (PfConfigService.getInstance().getDebug())
	        System.out.println(ackL.toString());
        System.out.println("done (" + services.size() + " services).");
        
        System.out.println("Filtering "+nbPull+" of " + services.size() + " services...");        
        // Filtering runs on the unsorted list, because the hierarchical branch sorts services only
        // afterwards.
        FilterListOfServices f = new FilterListOfServices(pjs,pjs, services , nbPull);
        pjs.sendAgentMessage(f, true);
        FilterListOfServices ackF = pjs.waitAndGetAgentMessageResponse(f);
        filteredServices = ackF.getFilteredServices();
        writeLog(ackF);
        if (PfConfigService.getInstance().getDebug())
        	System.out.println(ackF.toString());
        System.out.println("done.");
        
        if(hierarchically){
        	System.out.println("Inserting services hierarchically...");
            // Sorts in place before the whole list is sent in one hierarchical message.
            Collections.sort(services);

            HierarchicalInsertionMessage m = new HierarchicalInsertionMessage(pjs,pjs.setAndGetMeshAccess(), services);
            pjs.sendAgentMessage(m, true);
            AbstractAgentMessage ackM = pjs.waitAndGetAgentMessageResponse(m);
            writeLog(ackM);
            if (PfConfigService.getInstance().getDebug())
            	System.out.println(ackM.toString());
            System.out.println("done.");
        }else{
        	System.out.println("Inserting services sequentially...");
            pjs.setAndGetMeshAccess();
            int counter = 0;
            for (String s : services) {
            	
                // Inserts each service separately and logs one row per insertion.
                InsertionQuery q = new InsertionQuery(pjs,pjs.setAndGetMeshAccess(), "anySerializableResource", s);
                pjs.sendAgentMessage(q, true);
                InsertionQuery ackQ = pjs.waitAndGetAgentMessageResponse(q);
                writeLog(ackQ);
                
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

        
        System.out.println("Retrieving "+filteredServices.size()+" services...");
        ujs.setAndGetMeshAccess();
        int counter = 0;
        RetrieveQueryAbstract q;
        int realNbPull = filteredServices.size();
        if(realNbPull != nbPull)
        	System.out.println("Warning real nb Retrieve Query: " + realNbPull + "!");
        for (String s : filteredServices) {
        	// Reconnects before queries 0, 20, 40 and so on. With no try/catch, a failed send
        	// aborts the remaining queries.
        	if(counter % 20 == 0) ujs.reconnectToMesh();
        	// first half uses basic retrieval, second half the optimized one
        	if (counter < ((int) (realNbPull / 2.0))) {
                // With 20 filtered services, (int)(20/2.0)=10, so indices 0–9 are basic and 10–19
                // are optimized.
                q = new RetrieveQueryBasic(ujs,ujs.setAndGetMeshAccess(), s);
            } else {
                q = new RetrieveQueryOptim(ujs,ujs.setAndGetMeshAccess(), s);
            }
    		if (counter == 1000) {
				System.out.println("...");
			}
            ujs.sendAgentMessage(q, true);
            RetrieveQueryAbstract castQ = ujs.waitAndGetAgentMessageResponse(q);
            writeLog(castQ);
            
            if (PfConfigService.getInstance().getDebug()) {
		            System.out.println("\nRetrieving query #" + counter);
		            System.out.println(castQ.toString());
            }
            counter++;
        }
        System.out.println("done.");
        
        System.out.println("Ending...");
        // Flushes buffered rows to disk before closing, since System.exit below skips main's
        // finally.
        logFile.flush();
        logFile.close();

        File file;
		try {
			file = new File("end.txt");
			// An empty end.txt marks that the run got this far. A creation failure is only logged.
			file.createNewFile();
		} catch (IOException ex) {
            Logger.getLogger(RunPilot3.class.getName()).log(Level.SEVERE, null, ex);
		}
        System.out.println("done.");
        System.exit(0);
    }
    
	/**
	 * Writes one row: current time in milliseconds, end minus start, the message's simple class
	 * name, logical hops, physical hops and forwards. Unlike the other runner, it writes no key or
	 * nbOptm columns.
	 */
	private static void writeLog(AbstractAgentMessage abstractAgentMessage)
			throws IOException {
		getLogFile().write("" + (System.currentTimeMillis()) + '\t'
        		+ (abstractAgentMessage.getEnd() - abstractAgentMessage.getStart()) + '\t' //rtt
                + abstractAgentMessage.getClass().getSimpleName() + '\t'
                + abstractAgentMessage.getNbLogHop() + '\t'
                + abstractAgentMessage.getNbPhyHop() + '\t'
                + abstractAgentMessage.getNbFwd()+'\t'
                + '\n');
	}

    /**
     * Opens the log lazily. The first call creates the log directory, truncates log/experiment.log
     * and writes the header. Later calls return the same writer. Being synchronized, two threads
     * calling it at once cannot both open the file.
     */
    private static synchronized BufferedWriter getLogFile() throws IOException {
    	if (logFile == null) {
    		Utils.mkdir("log");
			logFile = new BufferedWriter(new FileWriter(new File("log/experiment.log")));
	        logFile.write("date" + '\t'
	        		+ "duration" + '\t'
	        		+ "Class" + '\t'
	                + "nbLogHop" + '\t'
	                + "nbPhyHop" + '\t'
	                + "nbFwd" + '\t'
	                +'\n');
		}
    	return logFile;
	}

}
