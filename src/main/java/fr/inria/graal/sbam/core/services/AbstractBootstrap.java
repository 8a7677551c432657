/*
 * Starts the platform from the command line. main reads the DEBUG switch, starts an Ibis IPL
 * server on a background thread, builds a local peer with two observer processes, writes that peer
 * and the shared PfConfigService settings to XML files under tmp, and then runs a shell script
 * that receives both file paths. The server thread is not a daemon, so the JVM keeps running after
 * main returns.
 */
package fr.inria.graal.sbam.core.services;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;

import ibis.ipl.server.Server;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

abstract public class AbstractBootstrap {

    /**
     * Server.main runs on its own thread so that main can continue with the peer setup. The thread
     * inherits non-daemon status from the main thread.
     */
    public static void loadIplServer() {
        Thread serverThread = new Thread(new Runnable() {
            public void run() {
                Server.main(new String[]{"--errors"});
            }
        });
        serverThread.start();
    }

    /**
     * Debug is first reset to false, so it is true only when some argument is exactly "DEBUG",
     * matched case-sensitively. When debug is on, every argument is echoed as args[i]:value.
     */
    public static void parseConfiguration(String[] args) {
        PfConfigService.getInstance().setDebug(Boolean.FALSE);
        if (args.length > 0) {
            for (String s : args) {
                if (s.equals("DEBUG")) {
                    PfConfigService.getInstance().setDebug(Boolean.TRUE);
                }
            }
        }
        if (PfConfigService.getInstance().getDebug() == true) {
            for (int i = 0; i < args.length; i++) {
                System.out.println("args[" + i + "]:" + args[i]);
            }
        }
    }

    /**
     * Creates the relative tmp directory if it is missing, so the given file names must point
     * inside it, as main's "tmp/..." names do. The peer file is written before the config file.
     */
    public static void serializeContext(IPeer peer, String tmpPeerFileName, String tmpPfFileName) throws IOException {
        File localTmpDir = new File("tmp");
        if (!localTmpDir.exists()) {
            new File("tmp").mkdir();
        }
        peer.serialize(new File(tmpPeerFileName));
        PfConfigService.getInstance().serialize(new File(tmpPfFileName));
    }

    /**
     * Runtime.exec(String) splits the line on whitespace, so any path containing a space becomes
     * several script arguments. The process is handed to ProcessManagerService only in debug mode.
     */
    public static void launchCmdLine(String cmdline) throws IOException {
        if (PfConfigService.getInstance().getDebug() == true) {
            System.out.println("LOCAL CMD LINE: " + cmdline);
        }
        Process proc = Runtime.getRuntime().exec(cmdline);
        if (PfConfigService.getInstance().getDebug() == true) {
            ProcessManagerService.getInstance().addProc(proc);
        }
    }

    public static void main(String[] args) throws FileNotFoundException, InterruptedException, IOException {

        parseConfiguration(args);
        loadIplServer();
        /// Create local peer
        IPeer peer = FactoryPeer.createLocalPeer();
        peer.loadProcess(new GraphObserverPeerProcess());
        peer.loadProcess(new ObservablePeerProcess(peer));

        // Each name gets its own random UUID, so repeated or concurrent bootstraps write separate
        // files under tmp.
        String tmpPeerFileName = "tmp/bootstraped_peer_" + UUID.randomUUID().toString() + ".xml";
        String tmpPfFileName = "tmp/pf_config_" + UUID.randomUUID().toString() + ".xml";
        serializeContext(peer, tmpPeerFileName, tmpPfFileName);

        /// Launch front nodes 
        String cmdline = PfConfigService.getInstance().getSpadesHome() + "bin/add_many_new_peer.sh " + PfConfigService.getInstance().getFrontal() + " " + PfConfigService.getInstance().getSpadesHome() + " " + tmpPfFileName + " " + tmpPeerFileName + " ";
        // Script arguments, in order, are the frontal value, the spades home, the config file path
        // and the peer file path. The home value is joined directly to "bin/", so it must end with
        // a separator.
        launchCmdLine(cmdline);

        System.out.println("End of boostrap... Killing the server is needed to exit.");

    }
}
