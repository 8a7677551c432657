/*
 * Runs one peer of an experiment that builds a distributed tree of nodes, inserts services into
 * it, then runs repeated PIF traversals and logs what each step cost. main either bootstraps a
 * debug configuration and starts four peers in this JVM, or reads parameters from the command line
 * into static fields and starts one peer. runLambdaPeer loads the configuration, creates the peer,
 * attaches observation processes and starts a thread. After interStepTime that thread runs
 * startPilot, but only on the peer that is its own pilotPeerRef. The pif threads of performingPifs
 * all write to one log file, which getLogFile opens lazily and writeLog guards with the class
 * lock.
 */
package obvirio;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.ElectionSbamException;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.LogObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.InsertionFlooderService;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.RNGService;
import fr.inria.graal.sbam.core.services.Utils;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.impl.pif.AbstractPif;
import fr.inria.graal.sbam.dlpt.impl.pif.ExpCollPif;
import fr.inria.graal.sbam.dlpt.impl.pif.ExpNotCollPif;
import fr.inria.graal.sbam.dlpt.messages.GetListOfServicesFromFile;
import fr.inria.graal.sbam.dlpt.messages.InsertionQuery;
import fr.inria.graal.sbam.experiments.BootstrapExp;
import fr.inria.graal.sbam.experiments.ILoggable;
import fr.inria.graal.sbam.scheduler.api.IPjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.impl.PilotJobScheduler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RunLambdaPeer {

    /**
     * When true, runLambdaPeer loads observer processes on each new peer; the debug branch of main
     * turns it off.
     */
    public static boolean observation = true;
    /**
     * Set by main before any peer is created and read later by the pilot thread: n is the number
     * of services requested, nbPif the number of concurrent pifs and distinct nodes, and deep and
     * wide shape the service list and the card printed by startPilot.
     */
    public static int nbPif, n, deep, wide;
    /**
     * Selects ExpCollPif when true and ExpNotCollPif otherwise.
     */
    public static boolean collaborativ;
    /**
     * Null until the first getLogFile call; shared by every pif thread, so writes go through the
     * synchronized writeLog.
     */
    private static BufferedWriter logFile;
    private static String serviceFilename;
    /**
     * Delay in milliseconds used twice: before the pilot check and between the insertion phase and
     * the pif phase.
     */
    private static long interStepTime = 15000;
    /**
     * Filled only by the debug branch of main.
     */
    static List<IPeer> peers = new ArrayList<IPeer>();

    public static void main(String[] args) throws FileNotFoundException, InterruptedException {
        try {

            // args for bootstraping peer or args for dedidated Peer
            // exemple:
            // tmp/pf_config.xml
            if (args.length == 0) {
                // Debug
                PfConfigService.getInstance().drawPeers = true;
                // Debug mode uses fixed parameters and a shorter 5000 ms step delay instead of
                // reading them from args.
                observation = false;
                interStepTime = 5000;

                // Relative to a data directory, whereas the argument branch uses a bare file name.
                serviceFilename = "data/d_w_n_25_2_2560000_keys.txt";
                n = 5000;
                nbPif = 20;
                collaborativ = false;
                deep = 25;
                wide = 2;


                // Bootstrap and serialization come first, and the four peers below then each load
                // their configuration from args3[0].
                String[] args2 = {"DEBUG"};
                BootstrapExp.bootstrapExp(args2);
                BootstrapExp.serializeConfig();

                String[] args3 = new String[1];

                args3[0] = "tmp/pf_config.xml";

                // All four peers share this class's static fields; each starts its own pilot-check
                // thread, but only the one equal to pilotPeerRef runs startPilot.
                peers.add(runLambdaPeer(args3));
                peers.add(runLambdaPeer(args3));
                peers.add(runLambdaPeer(args3));
                peers.add(runLambdaPeer(args3));

            } else {
                // Expected layout: args[0] configuration file (read inside runLambdaPeer), then n,
                // nbPif, deep, wide, collaborativ and the RNG status index in args[1] to args[6];
                // fewer than seven arguments throws and lands in the catch below.
                serviceFilename = "d_w_n_25_2_2560000_keys.txt";
                n = Integer.parseInt(args[1]);
                nbPif = Integer.parseInt(args[2]);
                deep = Integer.parseInt(args[3]);
                wide = Integer.parseInt(args[4]);
                collaborativ = Boolean.parseBoolean(args[5]);
                // The RNG index is set before the peer is created.
                RNGService.setRngStatusIndex(Integer.parseInt(args[6]));
                runLambdaPeer(args);
            }
        } catch (Exception e) {
            // Any failure, parse errors included, is only printed, and main then returns normally.
            e.printStackTrace();
        }
    }

    /**
     * @return the new peer
     */
    public static IPeer runLambdaPeer(String[] args) throws IOException, InterruptedException, ElectionSbamException
    {
        // A null currentPeer makes the two-argument overload create a local peer instead of a
        // forked proxy.
        return runLambdaPeer(args, null);
    }

    /**
     * @param args args[0] is the configuration file
     * @param currentPeer peer to fork a proxy peer from, or null to create a local peer
     * @return the new peer
     */
    public static IPeer runLambdaPeer(String[] args, IPeer currentPeer) throws IOException, InterruptedException,
            ElectionSbamException {


        // load the configuration file
        PfConfigService.getInstance().loadConfig(new File(args[0]));

        // In debug mode the loaded configuration goes to both the logger and stdout, followed by
        // each argument.
        if (PfConfigService.getInstance().getDebug()) {
            Logger.getLogger(RunLambdaPeer.class.getName()).log(Level.INFO,
                    PfConfigService.getInstance().toString());
            System.out.println(PfConfigService.getInstance().toString());
            for (int i = 0; i < args.length; i++) {
                System.out.println("args[" + i + "]:" + args[i]);
            }
        }

        // creating first peer
        System.out.println("Creating first peer as a node hoster...");
        IPeer tmpLocPeer = null;
        if (currentPeer != null) {
            try {
                // A failure to fork is logged and not rethrown, leaving tmpLocPeer at null.
                tmpLocPeer = FactoryPeer.createForkedProxyPeer(currentPeer,
                        new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.NODEHOSTER});
            } catch (Exception ex) {
                Logger.getLogger(RunLambdaPeer.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            tmpLocPeer = FactoryPeer.createLocalPeer(new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.NODEHOSTER});
        }
        // The final copy lets the anonymous Runnable below capture the peer.
        final IPeer locPeer = tmpLocPeer;
        System.out.println("done.");


        // obsevable peer optionaly
        System.out.println("Dealing with observation...");
        // In debug mode the graph observer is loaded only on the pilotPeerRef peer, and every peer
        // reports to that ref; otherwise each peer observes itself through a log observer.
        if (observation) {
            if (PfConfigService.getInstance().getDebug()) {
                System.out.println("  Choosing GraphObserverPeer");

                // launch GraphObserver
                IPeerRef observerPeerRef = locPeer.getSpecialPeer("pilotPeerRef");
                if (observerPeerRef.equals(locPeer)) {
                    System.out.println("  I'm pilotPeerRef");
                    locPeer.loadProcess(new GraphObserverPeerProcess());
                }

                locPeer.loadProcess(new ObservablePeerProcess(observerPeerRef));

            } else {
                System.out.println("  Choosing LogObserverPeerProcess");
                locPeer.loadProcess(new LogObserverPeerProcess());
                locPeer.loadProcess(new ObservablePeerProcess(locPeer));
            }
        } else {
            System.out.println("  *** no observation ***");
        }
        System.out.println("done.");

        // pilot:
        System.out.println("Dealing with Pilot...");
        // Runs on its own thread so runLambdaPeer returns at once; pilotPeerRef is asked only
        // after interStepTime has passed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    Thread.sleep(interStepTime);
                    IPeerRef pilotPeerRef = locPeer.getSpecialPeer("pilotPeerRef");
                    System.out.println("  pilotPeerRefs: " + pilotPeerRef);

                    // Peers that are not their own pilotPeerRef do nothing more here, and their
                    // thread ends.
                    if (pilotPeerRef.equals(locPeer)) {
                        // start Pilot
                        startPilot(locPeer);
                    }

                } catch (ElectionSbamException ex) {
                    Logger.getLogger(RunLambdaPeer.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(RunLambdaPeer.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InterruptedException ex) {
                    Logger.getLogger(RunLambdaPeer.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        }).start();
        System.out.println("done.");

        // other args:
        for (String s : args) {
            System.out.println("args : " + s);
        }
        return locPeer;
    }

    /**
     * Runs the whole experiment on the pilot peer: marker file, service list, strictly sequential
     * insertion, a pause, the pifs, then closing the log and writing end.txt.
     */
    private static void startPilot(IPeer locPeer) throws IOException, InterruptedException, ElectionSbamException {
        // mark this peer as the pilot
        try {
            // Created in the working directory; a failure is only printed and the run goes on.
            File f = new File("pilot.txt");
            f.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // begin pilot part:
        System.out.println("Tree size: " + InsertionFlooderService.getCard(deep, wide) + " nodes.");
        System.out.println("Let's go for " + n + " services injected.");
        System.out.println("Loading PjScheduler...");
        // Requires a peer that implements IPjSchedulerHoster and hands back a PilotJobScheduler,
        // or the casts throw ClassCastException.
        PilotJobScheduler pjs = (PilotJobScheduler) ((IPjSchedulerHoster) locPeer).getPilotJobScheduler();
        System.out.println("done.");

        // generate n services and write the list of services inside the agent
        System.out.println("Generating " + n + " services...");
        // Asks for n services built from deep, wide and serviceFilename;
        // waitAndGetAgentMessageResponse blocks until the answer to this message arrives, and that
        // answer carries the service list.
        GetListOfServicesFromFile l = new GetListOfServicesFromFile(pjs, pjs, n, deep, wide, serviceFilename);
        pjs.sendAgentMessage(l, true);
        GetListOfServicesFromFile ackL = pjs.waitAndGetAgentMessageResponse(l);
        final List<String> services = ackL.getServices();
        // The generation step gets its own log line, flushed right away.
        writeLog(ackL);
        if (PfConfigService.getInstance().getDebug()) {
            System.out.println(ackL.toString());
        }
        flushLog();
        System.out.println("done (" + services.size() + " services).");

        // send one insertion query per service and wait for each answer
        System.out.println("Inserting services sequentially...");
        // Called once before the loop and again for each query, which takes whatever value that
        // call returns.
        pjs.setAndGetMeshAccess();
        int counter = 0;
        for (String s : services) {
            // Each query waits for its acknowledgement before the next is sent, so insertions
            // never overlap; their log lines are not flushed here but reach disk at the next
            // flush.
            InsertionQuery q = new InsertionQuery(pjs, pjs.setAndGetMeshAccess(), "anySerializableResource", s);
            pjs.sendAgentMessage(q, true);
            InsertionQuery ackQ = pjs.waitAndGetAgentMessageResponse(q);
            writeLog(ackQ);
            if (PfConfigService.getInstance().getDebug()) {
                // counter advances only in debug mode.
                System.out.println("\nInserting query #" + (counter++));
                System.out.println(ackQ.toString());
            }
        }
        System.out.println("done.");


        // send agent(s) to interact with all nodes collaboratively or not and perform
        // nbPif repetitions of pifs
        Thread.sleep(interStepTime);
        // Another interStepTime pause follows the last insertion acknowledgement, and then the pif
        // class is chosen.
        if (collaborativ) {
            performingPifs(ExpCollPif.class, locPeer, nbPif);
        } else {
            performingPifs(ExpNotCollPif.class, locPeer, nbPif);
        }

        // FIN...
        getLogFile().close();
        // performingPifs has returned, so every pif counted as a result has already written and
        // flushed its log line; end.txt marks completion.
        System.out.println("END... (end.txt) ");
        try {
            File f = new File("end.txt");
            f.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param <M> the PifExtension class
     * @param pifClass to execute
     * @param locPeer the local peer
     * @param nbPif the number of repetition of pifs
     */
    private static <M extends AbstractPif<M>> void performingPifs(Class<M> pifClass, IPeer locPeer,
            int nbPif) throws InterruptedException, IOException {
        System.out.println("Performing " + nbPif + " " + pifClass.getSimpleName() + " over DLPT...");
        // All nbPif nodes are chosen before any thread starts.
        final SetOfDlptNodes setOfDlptNodes = new SetOfDlptNodes(nbPif, (AbstractLocalPeer) locPeer);
        for (int i = 0; i < nbPif; i++) {
            // One thread per pif; getNext is synchronized, so each thread takes a different node.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        INode node = setOfDlptNodes.getNext();
                        AbstractPif pif = node.performPif(pifClass);
                        // The label follows the class name in the log, e.g. ExpCollPif_nbPif_20
                        // when nbPif is 20.
                        pif.setLabel("_nbPif_" + nbPif);
                        writeLog(pif);
                        flushLog();
                        // Counted only after the log line is written and flushed, so once the
                        // waiting thread sees isFinished, all counted lines are on disk.
                        setOfDlptNodes.increaseNBResults();
                        if (PfConfigService.getInstance().getDebug()) {
                            System.out.println(pif.toString());
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(RunLambdaPeer.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }).start();
        }
        // Waits on the same monitor that increaseNBResults notifies and rechecks after every
        // wakeup; with nbPif 0 the loop never waits.
        synchronized (setOfDlptNodes) {
            while (!setOfDlptNodes.isFinished()) {
                setOfDlptNodes.wait();
            }
        }
        System.out.println("done.");
    }

    /**
     * Holds nbPif distinct random nodes together with the counters that hand them out and track
     * finished pifs.
     */
    private static class SetOfDlptNodes {

        List<INode> rndNodes = new ArrayList<INode>();
        int counter = 0;
        int nbResult = 0;
        final int nbPif;

        public SetOfDlptNodes(int nbPif, AbstractLocalPeer locPeer) {
            this.nbPif = nbPif;
            // Loops until nbPif distinct nodes are found, so nbPif must not exceed the number of
            // distinct nodes getRandomNodeOverEntireDlpt can return; duplicates are dropped
            // through INode equals.
            while (rndNodes.size() < this.nbPif) {
                INode rndNode = locPeer.getRandomNodeOverEntireDlpt();
                if (!rndNodes.contains(rndNode)) {
                    System.out.println(rndNode + " added in SetOfDlptNodes.");
                    rndNodes.add(rndNode);
                }
            }
        }

        synchronized INode getNext() {
            // Called exactly nbPif times, once per thread, so indexes run from 0 to nbPif-1.
            return rndNodes.get(counter++);
        }

        synchronized void increaseNBResults() {
            nbResult++;
            // Wakes the thread waiting in performingPifs after each completion, which then
            // rechecks isFinished.
            notifyAll();
        }

        public boolean isFinished() {
            // Not synchronized itself, but performingPifs calls it only while holding this
            // object's monitor.
            return nbPif == nbResult;
        }
    }

    /**
     * Writes one tab-separated line per call: timestamp, duration, class name plus label, then the
     * three hop and forward counts; a start of 1000 and an end of 1450 give a duration of 450.
     * Being synchronized on the class keeps lines from concurrent pif threads from mixing.
     */
    private synchronized static void writeLog(ILoggable loggable) throws IOException {
        getLogFile().write(
                "" + System.currentTimeMillis() + "\t" + (loggable.getEnd() - loggable.getStart()) + "\t"
                + loggable.getClass().getSimpleName() + loggable.getLabel() + "\t" + loggable.getNbLogHop() + "\t"
                + loggable.getNbPhyHop() + "\t" + loggable.getNbFwd() + "\t" + "\n");
    }

    private static void flushLog() throws IOException {
        // getLogFile is synchronized, but the flush itself runs outside that lock.
        getLogFile().flush();
    }

    private synchronized static BufferedWriter getLogFile() throws IOException {
        // The first call creates the log directory and writes experiment.log with a FileWriter in
        // its default truncating mode, replacing an earlier file, then flushes the header at once.
        // Being synchronized, it opens only one writer even with many threads.
        if (logFile == null) {
            Utils.mkdir("log");
            logFile = new BufferedWriter(new FileWriter(new File("log/experiment.log")));
            logFile.write("date\tduration\tClass\tnbLogHop\tnbPhyHop\tnbFwd\t\n");
            logFile.flush();
        }
        return logFile;
    }
}
