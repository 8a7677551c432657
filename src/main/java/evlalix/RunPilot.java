/*
 * Runs an insertion-then-retrieval experiment and records each answered query in
 * log/experiment.log. main bootstraps with DEBUG, serializes that configuration, starts a
 * node-hosting peer through RunLambdaPeer, reads the experiment sizes from args[1] to args[4] and
 * opens the log. startPilot then creates another local peer that hosts a node, a pilot-job
 * scheduler and a user-job scheduler. It inserts n random services through the first scheduler and
 * retrieves nbPull random services through the second, writing one tab-separated row per query.
 */
package evlalix;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.LogObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.InsertionFlooderService;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.dlpt.messages.InsertionQuery;
import fr.inria.graal.sbam.dlpt.messages.RetrieveQueryOptim;
import fr.inria.graal.sbam.scheduler.api.IPjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUserJobScheduler;
import fr.inria.graal.sbam.scheduler.impl.AbstractScheduler;
import fr.inria.graal.sbam.scheduler.impl.PilotJobScheduler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Inserts random services, then retrieves random services, and logs
 * the duration, hop count and key of every query.
 */

public class RunPilot {

	/**
	 * Depth and width of the tree passed to InsertionFlooderService, parsed from args[3] and
	 * args[4].
	 */
	private static int deep;
	private static int wide;
	/**
	 * Number of services inserted, parsed from args[1].
	 */
	private static int n;
	/**
	 * Opened in main and written in startPilot; its header fixes the column order duration, Class,
	 * nbHop, key, nbOptm.
	 */
	private static BufferedWriter logFile;
	/**
	 * Number of retrieval queries sent, parsed from args[2].
	 */
	private static int nbPull;
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) throws FileNotFoundException, InterruptedException, IOException { 
		// Bootstrap and configuration serialization happen before anything here loads the
		// configuration file named by args[0].
		BootstrapExp.bootstrapExp(new String[] {"DEBUG"});
		System.out.println("Serializing config...");
		((AbstractLocalPeer) BootstrapExp.locPeer).serializeConfig();
		System.out.println("done.");
		RunLambdaPeer.runLambdaPeer(args);
		// Argument order is config file, n, nbPull, depth, width; for example, conf.xml 100 50 3
		// 4.
		deep = Integer.parseInt(args[3]);
		wide = Integer.parseInt(args[4]);
		n = Integer.parseInt(args[1]);
		nbPull = Integer.parseInt(args[2]);
		System.out.println("Tree size: " + InsertionFlooderService.getCard(deep, wide) + " nodes.");
		System.out.println("Let's go for " + n + " services injected and " + nbPull + " times " + nbPull + " requests.");
		// The log directory must already exist, because FileWriter does not create missing parent
		// directories.
		logFile = new BufferedWriter(new FileWriter(new File("log/experiment.log")));
		logFile.write("duration\tClass\tnbHop\tkey\tnbOptm\n");
		try {
			startPilot(args);
		} finally {
			logFile.close();
		}
	}


	private static void startPilot(String[] args) throws IOException {

		// Read configuration from the given file
		PfConfigService.getInstance().loadConfig(new File(args[0]));
		if (PfConfigService.getInstance().getDebug()) {
			Logger.getLogger(RunPilot.class.getName()).log(Level.INFO, PfConfigService.getInstance().toString());
			System.out.println(PfConfigService.getInstance().toString());
			for (int i = 0 ; i < args.length ; i++) {
				System.out.println("args[" + i + "]:" + args[i]);
			}
		}
		System.out.println("Creating first peer as a node hoster...");
		// Unlike the peer from RunLambdaPeer, this one also joins both scheduler groups, which the
		// casts to IPjSchedulerHoster and IUjSchedulerHoster below rely on.
		IPeer locPeer = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER,
				FactoryPeer.PEERGROUP.PJSCHEDULERHOSTER,
				FactoryPeer.PEERGROUP.UJSCHEDULERHOSTER);
		System.out.println("done.");
		System.out.println("Dealing with observation...");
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
		System.out.println("done.");
		System.out.println("Loading PjSchedulerHostingProcess...");
		PilotJobScheduler pjs = (PilotJobScheduler) ((IPjSchedulerHoster) locPeer).getPilotJobScheduler();
		System.out.println("done.");

		long start = 0;
		long end = 0;

		start = System.currentTimeMillis();
		System.out.println("Inserting services...");
		for (String s : InsertionFlooderService.getInstance().getRandomServices(n, deep, wide)) {         
			InsertionQuery q = new InsertionQuery(pjs, pjs.setAndGetMeshAccess(), "anySerializableResource", s);
			pjs.sendAgentMessage(q, true);
			InsertionQuery castQ = pjs.waitAndGetAgentMessageResponse(q);
			
			// Each row is taken from the query object returned by the scheduler: end minus start,
			// its simple class name, hop count, key and nbOptm.
			logFile.write("" + (castQ.getEnd()-castQ.getStart()) + "\t" + castQ.getClass().getSimpleName() + "\t" + castQ.getNbLogHop() + "\t" + castQ.getKey() + "\t" + castQ.getNbOptm() + "\n");
			
			if (PfConfigService.getInstance().getDebug()) {
				System.out.println(castQ.toString());
			}
		}
		System.out.println("done.");
		end = System.currentTimeMillis();

		System.out.println("Loading UjSchedulerHostingProcess...");
		IUserJobScheduler ujs = ((IUjSchedulerHoster) locPeer).getUserJobScheduler();
		System.out.println("done.");
		System.out.println("Retrieving services...");
		int j = 0;
		// A fresh random list of nbPull services is drawn with the same depth and width; it is not
		// taken from the list that was inserted.
		List<String> rnServs = InsertionFlooderService.getInstance().getRandomServices(nbPull, deep, wide);
		
		// final init before really pulling
		((AbstractScheduler) ujs).setAndGetMeshAccess();
		for (String s : rnServs) {
			// j is compared before it is incremented, so the branch fires on the 21st, 42nd and
			// later retrievals. It resets j and requests mesh access once more, and the printed
			// stack trace does not stop the loop.
			if (j++ == 20) { j=0; //try to reconnect
				new Exception("Need to implement disconnectFromDlpt...").printStackTrace();
				ujs.setAndGetMeshAccess();
			}
			RetrieveQueryOptim q = new RetrieveQueryOptim(ujs, ujs.setAndGetMeshAccess(), s);
			ujs.sendAgentMessage(q, true);
			RetrieveQueryOptim castQ = ujs.waitAndGetAgentMessageResponse(q);
			
			logFile.write("" + (castQ.getEnd()-castQ.getStart()) + "\t" + castQ.getClass().getSimpleName() + "\t" + castQ.getNbLogHop() + "\t" + castQ.getKey() + "\t" + castQ.getNbOptm() + "\n");
			
			if (PfConfigService.getInstance().getDebug()) {
				System.out.println(castQ.toString());
			}
		}
		System.out.println("done.");

		logFile.close();

		// marker file telling that the experiment is over
		try {
			File f = new File("end.txt");
			// If end.txt already exists, createNewFile leaves it unchanged and returns false.
			f.createNewFile();
		} catch (IOException ex) {
			Logger.getLogger(RunPilot.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
