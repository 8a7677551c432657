/*
 * Runs a distributed service-discovery experiment from the command line. Each JVM configures and
 * starts one local node-hoster peer, or two in no-argument debug mode, with optional observers,
 * reified nodes and self-stabilization. A background thread on every peer waits interStepTime and
 * then runs the scripted experiment, but only on the peer elected as pilot. The pilot generates a
 * list of service keys, inserts them one by one, optionally starts self-stabilization and an
 * endless retrieval loop, and then crashes randomly chosen peers. Static fields hold the
 * parameters parsed in main and shared state such as the crashed victims and their keys, which the
 * retrieval thread reads so it leaves out keys held by crashed peers.
 */
package alterex;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.ElectionSbamException;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.ProxyPeer;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.LogObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.InsertionFlooderService;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.RNGService;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;
import fr.inria.graal.sbam.dlpt.impl.FilterListOfServices;
import fr.inria.graal.sbam.dlpt.impl.SelfStabilizationProcess;
import fr.inria.graal.sbam.dlpt.messages.GetListOfServicesFromFile;
import fr.inria.graal.sbam.dlpt.messages.InsertionQuery;
import fr.inria.graal.sbam.dlpt.messages.RetrieveQueryAbstract;
import fr.inria.graal.sbam.dlpt.messages.RetrieveQueryBasic;
import fr.inria.graal.sbam.dlpt.messages.RetrieveQueryOptim;
import fr.inria.graal.sbam.experiments.BootstrapExp;
import fr.inria.graal.sbam.experiments.ExperimentLogger;
import fr.inria.graal.sbam.scheduler.api.IPjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.impl.PilotJobScheduler;
import fr.inria.graal.sbam.scheduler.impl.UserJobScheduler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every field and method is static, so all peers created in one JVM share the same parameters,
 * victim lists and retriever pool.
 */
public class RunLambdaPeer {

    /**
     * Checked by runLambdaPeer to decide whether observer processes are loaded; it defaults to
     * false.
     */
    public static boolean observation = false;
    /**
     * Number of services requested from the key file and then inserted by the pilot.
     */
    public static int n;
    /**
     * deep and wide are passed together to key generation and to the tree-size printout.
     */
    public static int deep;
    public static int wide;
    /**
     * Key file read through GetListOfServicesFromFile; the debug branch uses a path under data,
     * while the argument branch uses a bare filename.
     */
    private static String serviceFilename;
    /**
     * Milliseconds to wait before the pilot check and between the pilot's phases; it stays 15000
     * unless the debug branch lowers it to 5000.
     */
    private static long interStepTime = 15000;
    /**
     * Collects the peers created in the no-argument debug branch; the argument branch doesn't add
     * to it.
     */
    static List<IPeer> peers = new ArrayList<IPeer>();
    /**
     * When true, self-stabilization is loaded on reified nodes and, after insertion, started by
     * the pilot on its neighbors.
     */
    private static boolean STARTSELFSTAB;
    /**
     * Together with MULTIRETRIEVING being false, enables the continuous retrieval thread after
     * insertion.
     */
    private static boolean STARTRETRIEVING;
    private static boolean MULTIRETRIEVING = false;
    /**
     * Number of distinct peers crashed in the single crash phase.
     */
    private static int NBCRASH;
    /**
     * Path of serialized local nodes to reify; the literal string "null" means none.
     */
    private static String serializedNodeFilename;
    /**
     * Every peer crashed so far; it is kept across crashingARandomPeer calls so no peer is chosen
     * twice.
     */
    private static List<IPeerRef> allvictims = new ArrayList<IPeerRef>();
    /**
     * Milliseconds slept between submissions of successive retrieve queries.
     */
    private static long interRetrieveDuration;

    // without arguments two local peers are started with a debug configuration,
    // otherwise the experiment parameters are read from args
    public static void main(
            String[] args)
            throws FileNotFoundException, InterruptedException {
        // Any exception from argument parsing or peer startup is printed here, so main returns
        // normally instead of propagating it.
        try {
            // bootstrapExp and serializeConfig run before the two runLambdaPeer calls, which both
            // load tmp/pf_config.xml.
            if (args.length == 0) {
                PfConfigService.getInstance().drawPeers = true;
                observation = false;
                interStepTime = 5000;
                serviceFilename = "data/d_w_n_25_2_2560000_keys.txt";
                interRetrieveDuration = 100;
                n = 100;
                deep = 25;
                wide = 2;
                PfConfigService.SELFSTABPERIOD = 800;
                // The string "null" makes runLambdaPeer skip node reification.
                serializedNodeFilename = "null";
                PfConfigService.USEOPTIMIZEDROUTAGE = true;
                STARTSELFSTAB = true;
                STARTRETRIEVING = true;
                NBCRASH = 1;
                BootstrapExp.bootstrapExp(new String[]{"DEBUG"});
                BootstrapExp.serializeConfig();
                // Both peers get the same one-element array, so args[0] is the config path and no
                // experiment parameter is parsed from it.
                String[] args2 = new String[] {
                    "tmp/pf_config.xml"
                };
                // Each call returns right after starting its pilot thread, so both peers run
                // concurrently; only the one matching the elected pilot drives the experiment.
                peers.add(runLambdaPeer(args2));
                peers.add(runLambdaPeer(args2));
            } 
            else {
                // Argument layout: args[0] is the config path read by runLambdaPeer, and args[1]
                // to args[10] are n, RNG status index, deep, wide, self-stab period,
                // serialized-node file, optimized routing, start self-stab, start retrieving and
                // crash count. For example "cfg.xml 1000 3 25 2 800 null true true true 1" inserts
                // 1000 keys and crashes one peer without reifying nodes.
                serviceFilename = "d_w_n_25_2_2560000_keys.txt";
                interRetrieveDuration = 50;
                // A missing argument or an unparsable number throws here; the exception is caught
                // below and no peer is started.
                n = Integer.parseInt(args[1]);
                RNGService.setRngStatusIndex(Integer.parseInt(args[2]));
                deep = Integer.parseInt(args[3]);
                wide = Integer.parseInt(args[4]);
                PfConfigService.SELFSTABPERIOD = Long.parseLong(args[5]);
                serializedNodeFilename = args[6];
                // parseBoolean yields false for anything other than a case-insensitive "true", so
                // a mistyped flag turns the feature off without an error.
                PfConfigService.USEOPTIMIZEDROUTAGE = Boolean.parseBoolean(args[7]);
                STARTSELFSTAB = Boolean.parseBoolean(args[8]);
                STARTRETRIEVING = Boolean.parseBoolean(args[9]);
                NBCRASH = Integer.parseInt(args[10]);
                // The full array is passed, so runLambdaPeer reads the config path from args[0]
                // and, in debug, prints every argument.
                RunLambdaPeer.runLambdaPeer(args);
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload that delegates with a null current peer.
     */
    public static IPeer runLambdaPeer(
            String[] args)
            throws IOException, InterruptedException, ElectionSbamException {
        return runLambdaPeer(args, null);
    }

    /**
     * Loads the configuration named by args[0], creates a local node-hoster peer, attaches
     * observers if requested, starts a thread that later runs the pilot on the elected peer, and
     * reifies serialized nodes. It returns the new peer without waiting for that thread.
     */
    public static IPeer runLambdaPeer(
            String[] args,
            IPeer currentPeer)
            throws IOException, InterruptedException, ElectionSbamException {
        // load middleware configuration
        PfConfigService.getInstance().loadConfig(new File(args[0]));
        // print debugging message
        if (PfConfigService.getInstance().getDebug()) {
            Logger.getLogger(RunLambdaPeer.class.getName()).log(
                    Level.INFO,
                    PfConfigService.getInstance().toString());
            System.out.println(PfConfigService.getInstance().toString());
            for (int i = 0; i < args.length; i++) {
                System.out.println("args[" + i + "]:" + args[i]);
            }
        }
        // load local peer
        System.out.println("Creating a peer as a node hoster...");
        IPeer locPeer =
                FactoryPeer.createLocalPeer(
                    new FactoryPeer.PEERGROUP[]{
                        FactoryPeer.PEERGROUP.NODEHOSTER
                    });
        System.out.println("done.");

        // load observer protocol if necessary
        System.out.println("Dealing with observation...");
        if (observation) {
            if (PfConfigService.getInstance().getDebug()) {
                System.out.println("  Choosing GraphObserverPeer");
                // In debug observation, the peer elected as pilot also acts as graph observer, and
                // every peer reports to it through ObservablePeerProcess.
                IPeerRef observerPeerRef =
                        locPeer.getSpecialPeer("pilotPeerRef");
                if (observerPeerRef.equals(locPeer)) {
                    System.out.println("  I'm pilotPeerRef");
                    locPeer.loadProcess(new GraphObserverPeerProcess());
                }
                locPeer.loadProcess(new ObservablePeerProcess(observerPeerRef));
            } else {
                // Without debug, each peer observes itself: it loads the log observer and makes
                // itself observable to its own reference.
                System.out.println("  Choosing LogObserverPeerProcess");
                locPeer.loadProcess(new LogObserverPeerProcess());
                locPeer.loadProcess(new ObservablePeerProcess(locPeer));
            }
        } else {
            System.out.println("  *** no observation ***");
        }
        System.out.println("done.");

        // the pilot peer runs the experiment after a delay
        System.out.println("Dealing with Pilot...");
        // The thread isn't joined, so runLambdaPeer returns at once; the sleep delays the pilot
        // lookup by interStepTime milliseconds.
        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(interStepTime);
                            IPeerRef pilotPeerRef =
                                    locPeer.getSpecialPeer(
                                        "pilotPeerRef");
                            System.out.println("  pilotPeerRefs: " + pilotPeerRef);
                            // Only the peer matching the elected pilot runs the experiment; on
                            // every other peer this thread just ends.
                            if (pilotPeerRef.equals(locPeer)) {
                                startPilot(locPeer);
                            }
                        } catch (ElectionSbamException ex) {
                            // Failures are only logged; the thread ends and the experiment doesn't
                            // run on this peer.
                            Logger.getLogger(RunLambdaPeer.class.getName()).log(
                                    Level.SEVERE,
                                    null,
                                    ex);
                        } catch (IOException ex) {
                            Logger.getLogger(RunLambdaPeer.class.getName()).log(
                                    Level.SEVERE,
                                    null,
                                    ex);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(RunLambdaPeer.class.getName()).log(
                                    Level.SEVERE,
                                    null,
                                    ex);
                        }
                    }
                }).start();
        System.out.println("done.");

        // loading nodes from file
        if (!serializedNodeFilename.equals("null")) {
            // Nodes are reified only when a file was given, and the self-stabilization process is
            // loaded on this peer only in that case and only when STARTSELFSTAB is set.
            System.out.println("Reifying LocalNodes from " + serializedNodeFilename);
            ((INodeHoster) locPeer).reifyLocalNodes(serializedNodeFilename);
            if (STARTSELFSTAB) {
                ((AbstractLocalPeer) locPeer).loadProcess(new SelfStabilizationProcess());
            }
            System.out.println("done.");
        }
        return locPeer;
    }

    /**
     * Keys held by crashed peers. The pilot thread writes them and the retrieval thread reads
     * them, so both access the list under its own lock.
     */
    static final List<String> servicesCrashed = new ArrayList<String>();

    /**
     * Runs the phases in a fixed order: marker file, schedulers, key generation, insertion of
     * every key, a pause, self-stabilization and the retrieval thread if enabled, another pause,
     * the crash phase and a final pause. Insertion finishes before retrieval starts, so retrieval
     * asks only for keys whose insertion was acknowledged.
     */
    private static void startPilot(
            IPeer locPeer)
            throws IOException,
            InterruptedException,
            ElectionSbamException {
        // marker file signalling that the pilot has started
        try {
            // createNewFile leaves an existing file untouched, and a failure is only printed, so
            // the experiment goes on.
            File f = new File("pilot.txt");
            f.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        System.out.println("Tree size: " + InsertionFlooderService.getCard(deep, wide) + " nodes.");
        System.out.println("Let's go for " + n + " services injected.");
        // load PilotJobScheduler
        System.out.println("Loading PjScheduler...");
        PilotJobScheduler pjs =
                (PilotJobScheduler) ((IPjSchedulerHoster) locPeer).getPilotJobScheduler();
        System.out.println("done.");
        // load UserJobScheduler
        System.out.println("Loading UjScheduler...");
        UserJobScheduler ujs =
                (UserJobScheduler) ((IUjSchedulerHoster) locPeer).getUserJobScheduler();
        System.out.println("done.");
        // generate n services
        System.out.println("Generating " + n + " services...");
        // The key list is produced by an agent message sent through the pilot scheduler; the
        // acknowledged copy returned by waitAndGetAgentMessageResponse carries the services.
        GetListOfServicesFromFile l =
                new GetListOfServicesFromFile(pjs, pjs, n, deep, wide, serviceFilename);
        pjs.sendAgentMessage(l, true);
        GetListOfServicesFromFile ackL = pjs.waitAndGetAgentMessageResponse(l);
        List<String> services = ackL.getServices();
        // The full acknowledgement is logged and flushed before insertion starts.
        ExperimentLogger.getInstance().writeLog(ackL);
        if (PfConfigService.getInstance().getDebug()) {
            System.out.println(ackL.toString());
        }
        ExperimentLogger.getInstance().flushLog();
        System.out.println("done (" + services.size() + " services).");
        insertServices(
            locPeer,
            pjs,
            services);
        Thread.sleep(interStepTime);
        if (STARTSELFSTAB) {
            startSelfStabMechanism(locPeer);
        }
        if (STARTRETRIEVING && !MULTIRETRIEVING) {
            // Uses bags of 32 keys with nbPull 0, so retrieval runs on its own thread until the
            // peer reports finished while the pilot continues to the crash phase.
            continuousRetrieveServices(locPeer, ujs, services, 32, 0);
        }
        Thread.sleep(interStepTime);
        // Crashing happens while retrieval is still running, so later bags leave out the victims'
        // keys through servicesCrashed.
        crashingARandomPeer(locPeer, NBCRASH);
        Thread.sleep(interStepTime);
    }

    /**
     * Picks nbCrash distinct random peers other than the pilot and earlier victims, records their
     * keys in servicesCrashed, then crashes each through a proxy. The draw repeats until an
     * eligible peer turns up, so getRandomPeer must be able to return at least nbCrash such peers
     * for the loop to end.
     */
    private static void crashingARandomPeer(
            IPeer locPeer,
            int nbCrash)
            throws ElectionSbamException {
        System.out.println("Crashing a random peer");
        // choose victims other than the local peer and previous victims
        System.out.println(
                "  Don't shoot the pilot or assistants ("
                + locPeer
                + ")...");
        List<IPeerRef> victims = new ArrayList<IPeerRef>();
        for (; victims.size() < nbCrash;) {
            IPeerRef victim = null;
            // The candidate starts as null, so getRandomPeer runs at least once. It redraws while
            // the candidate is the pilot, was already picked this round or was crashed before; for
            // example, with nbCrash 2, a second pick equal to the first is redrawn.
            for (; victim == null || victim.equals(locPeer) || victims.contains(
                    victim) || allvictims.contains(
                    victim); victim =
                            locPeer.getRandomPeer()) {
            }
            victims.add(victim);
        }
        System.out.println("  Root is  " + locPeer.getSpecialPeer("Root") + "...");

        // display it
        System.out.println("  " + victims + " will crash...");
        // Recorded before crashing so later calls skip these peers.
        allvictims.addAll(victims);
        // crash the chosen peers
        for (IPeerRef victim : victims) {
            ProxyPeer proxyVictim =
                    (ProxyPeer) FactoryPeer.createProxyPeerFromIPeerRef(victim, locPeer);
            // Keys are collected before crash is called; the retrieval thread excludes them from
            // the next bag it builds.
            List<? extends String> victimLocalServices = proxyVictim.getAllNotEmptyKeys();
            synchronized (servicesCrashed) {
                servicesCrashed.addAll(victimLocalServices);
            }
            proxyVictim.crash();
        }
        System.out.println("done.");
    }

    /**
     * Only the pilot's direct neighbors are called, and the log is flushed once after all calls
     * return.
     */
    private static void startSelfStabMechanism(
            IPeer locPeer) {
        System.out.println("Starting SelfStab mechanism (using PIF)...");
        // start self-stabilization on every neighbor
        for (ProxyPeer neighbor : ((AbstractLocalPeer) locPeer).getNeighbors()) {
            neighbor.startSelfStabilizationProcess();
        }
        ExperimentLogger.getInstance().flushLog();
        System.out.println("done.");
    }

    /**
     * Starts a named thread that repeatedly reconnects the user scheduler to a random reachable
     * peer, builds a bag of up to bagOfPullSize keys and submits one retrieve query per key to
     * POOLRETRIEVER. It stops after nbPull bags, or never counts when nbPull is 0, and in both
     * cases it stops once locPeer.isFinished() is true, which is checked only between bags.
     */
    private static void continuousRetrieveServices(
            final IPeer locPeer,
            final UserJobScheduler ujs,
            List<String> services,
            int bagOfPullSize,
            final int nbPull) {
        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        System.out.println("Retrieving services continuously...");
                        int i = 0;
                        // j numbers queries across all bags and is used only in debug output.
                        int j = 0;
                        // sequential set of bags of pull agent messages (endless when nbPull is 0)
                        while ((nbPull == 0 || i < nbPull) && !locPeer.isFinished()) {
                            // Bag counter, shown as i/nbPull in the log; with nbPull 0 it reads
                            // "3/0" on the third bag.
                            i++;
                            IPeerRef agentHosterRef = null;
                            // If the root lookup fails, root stays null and the selection below
                            // avoids only the pilot.
                            IPeerRef root = null;
                            try {
                                root = locPeer.getSpecialPeer("Root");
                            } catch (ElectionSbamException ex) {
                                Logger.getLogger(RunLambdaPeer.class.getName()).log(
                                        Level.SEVERE,
                                        null,
                                        ex);
                            }
                            IPeerRef pilotPeerRef = locPeer;
                            // pick a reachable random peer that is neither the root nor the pilot
                            do {
                                // Redraws while there is no candidate, the candidate is the root
                                // or the pilot, or its proxy reports it unreachable, and breaks
                                // out on the first candidate that passes. Queries therefore enter
                                // the mesh away from the root and the pilot.
                                if (agentHosterRef == null || agentHosterRef.equals(
                                        root) || agentHosterRef.equals(
                                        pilotPeerRef)) {
                                    agentHosterRef = locPeer.getRandomPeer();
                                    if (!FactoryPeer.createProxyPeerFromIPeerRef(
                                                agentHosterRef,
                                                locPeer).isReachable()) {
                                        agentHosterRef = null;
                                    }
                                } else {
                                    break;
                                }
                            } while (true);
                            // re-initialize user scheduler
                            ujs.reconnectToMeshViaIPeerRef(agentHosterRef);
                            // create bag of pull queries for the UserJobScheduler
                            List<String> servicesLess = new ArrayList<String>(services);
                            // A fresh copy minus crashed keys is built for each bag, so keys added
                            // mid-run take effect from the next bag. For example, 100 services
                            // with 5 crashed leave 95 to filter from.
                            synchronized (servicesCrashed) {
                                servicesLess.removeAll(servicesCrashed);
                            }
                            // let's filter the list of services
                            System.out.println(
                                    "  Filtering "
                                    + bagOfPullSize
                                    + " of "
                                    + servicesLess.size()
                                    + " services ("
                                    + i
                                    + "/"
                                    + nbPull
                                    + ")...");
                            // The filter runs as an agent message through ujs, and its
                            // acknowledgement holds the chosen keys; the warning below reports
                            // when their count differs from bagOfPullSize.
                            FilterListOfServices f =
                                    new FilterListOfServices(
                                    ujs,
                                    ujs,
                                    servicesLess,
                                    bagOfPullSize);
                            ujs.sendAgentMessage(f, true);
                            FilterListOfServices ackF = ujs.waitAndGetAgentMessageResponse(f);
                            List<String> filteredServices = ackF.getFilteredServices();
                            if (PfConfigService.getInstance().getDebug()) {
                                System.out.println(ackF.toString());
                            }
                            System.out.println("  done.");
                            // a bag of pull query
                            int realNbPull = filteredServices.size();
                            if (realNbPull != bagOfPullSize) {
                                System.out.println(
                                        "Warning real nb Retrieve Query: "
                                        + realNbPull
                                        + "!");
                            }
                            // send one retrieve query per filtered service
                            for (final String s : filteredServices) {
                                j++;
                                // j changes every iteration, so its current value is copied to a
                                // final local for the anonymous task.
                                final int jbis = j;
                                // Queries run in parallel on the pool, and only their submission
                                // is paced by interRetrieveDuration. With 32 keys at 50 ms, a bag
                                // takes at least 1.6 s to submit while earlier queries may still
                                // be outstanding.
                                POOLRETRIEVER.execute(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                RetrieveQueryAbstract q = null;
                                                // The routing flag is read when the task runs, not
                                                // when it is submitted.
                                                if (PfConfigService.USEOPTIMIZEDROUTAGE) {
                                                    q =
                                                            new RetrieveQueryOptim(
                                                            ujs,
                                                            ujs.setAndGetMeshAccess(),
                                                            s);
                                                } 
                                                else {
                                                    q =
                                                            new RetrieveQueryBasic(
                                                            ujs,
                                                            ujs.setAndGetMeshAccess(),
                                                            s);
                                                }
                                                ujs.sendAgentMessage(q, true);
                                                RetrieveQueryAbstract castQ =
                                                        ujs.waitAndGetAgentMessageResponse(q);
                                                // When no response comes back, the sent query itself
                                                // is logged, so its fields fill the same columns.
                                                if (castQ == null) {
                                                    castQ = q;
                                                }

                                                // Writes a row under the tag "retrieve_" plus the
                                                // peer's string form, with end minus start as
                                                // duration, the class name plus label, the hop and
                                                // forward counts, the response and the key.
                                                ExperimentLogger.getInstance().writeLog(
                                                        "retrieve_" + locPeer,
                                                        locPeer,
                                                        castQ.getEnd() - castQ.getStart(),
                                                        castQ.getClass().getSimpleName() + castQ.
                                                        getLabel(),
                                                        castQ.getNbLogHop(),
                                                        castQ.getNbPhyHop(),
                                                        castQ.getNbFwd(),
                                                        castQ.getResponse(),
                                                        s,
                                                        castQ.getStart(),
                                                        castQ.getEnd());
                                                if (PfConfigService.getInstance().getDebug()) {
                                                    System.out.println(
                                                            "\nRetrieve query #"
                                                            + jbis
                                                            + ", responses.size: "
                                                            + ((AbstractLocalPeer) locPeer).
                                                            responsesSize());
                                                    System.out.println(castQ.toString());
                                                }
                                            }
                                        });
                                try {
                                    Thread.sleep(interRetrieveDuration);
                                } catch (InterruptedException ex) {
                                    // An interrupt is only logged, and the loop carries on with
                                    // the next submission.
                                    Logger.getLogger(RunLambdaPeer.class.getName()).log(
                                            Level.SEVERE,
                                            null,
                                            ex);
                                }
                            }
                            // Flushes this peer's retrieve log once per bag, possibly before that
                            // bag's pooled queries have written their rows.
                            ExperimentLogger.getInstance().flushLog("retrieve_" + locPeer);
                        }

                        System.out.println("done.");
                    }
                }, "CONTINUOUSRETRIEVER").start();
    }

    /**
     * A single cached pool shared by all retrieve tasks: threads are created as queries arrive and
     * reused when idle, so no fixed size caps concurrent retrieves.
     */
    public static final transient ExecutorService POOLRETRIEVER =
            Executors.
            newCachedThreadPool();

    /**
     * Inserts keys in list order, one at a time: each InsertionQuery is sent and its
     * acknowledgement awaited before the next key is handled.
     */
    private static void insertServices(
            IPeer locPeer,
            PilotJobScheduler pjs,
            List<String> services)
            throws IOException {
        // send the mesh-link-access token to the pilot scheduler
        pjs.setAndGetMeshAccess();
        // let's do a set of n insertion agent messages
        int i = 0;
        for (String s : services) {
            InsertionQuery q =
                    new InsertionQuery(
                    pjs,
                    pjs.setAndGetMeshAccess(),
                    "anySerializableResource",
                    s);
            pjs.sendAgentMessage(q, true);
            InsertionQuery ackQ = pjs.waitAndGetAgentMessageResponse(q);
            // Only three acknowledgements are logged: the first, middle and last. With 100 keys
            // these are indices 0, 50 and 99; with one key all three tests hit index 0 and it is
            // logged once.
            if (i == 0 || i == (services.size() / 2) || i == (services.size() - 1)) {
                ExperimentLogger.getInstance().writeLog(ackQ);
            }
            if (PfConfigService.getInstance().getDebug()) {
                System.out.println(
                        "\nInserting query #" + i + " responses.size: " + ((AbstractLocalPeer) locPeer).responsesSize());
                System.out.println(ackQ.toString());
            }
            i++;
        }
    }

    /**
     * Flushes and closes the experiment log, creates end.txt as an end marker and closes
     * System.out, after which further prints to it from this JVM produce no output.
     */
    private static void finalizeExp() {
        // End
        System.out.println("Finalizing experiment (end.txt)...");
        ExperimentLogger.getInstance().flushAll();
        ExperimentLogger.getInstance().closeLog();
        // marker file signalling that the experiment has finished
        try {
            File f = new File("end.txt");
            f.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        System.out.println("done.");
        System.out.flush();
        System.out.close();
    }
}
