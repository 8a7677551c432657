/*
 * Bootstraps a self-observing first peer, serializes its context to uniquely named files in tmp,
 * and launches the script that starts peers running BootNewPeerDemo2. Ten seconds later it floods
 * insertions from the first peer. It then waits 3600000 ms, one hour, and stops that peer. The
 * started peers stop themselves after about 75 seconds, so they end long before the first peer
 * does.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.InsertionFlooderService;
import fr.inria.graal.sbam.core.services.PfConfigService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class BootstrapDemo2 {

    public static void main(String[] args) throws FileNotFoundException, InterruptedException, IOException {

        // Parse the args
        AbstractBootstrap.parseConfiguration(args);

        //used local ipl server (as debug)
        AbstractBootstrap.loadIplServer();

        IPeer p = FactoryPeer.createLocalPeer();

        p.loadProcess(new GraphObserverPeerProcess());
        p.loadProcess(new ObservablePeerProcess(p));
        // Random UUIDs in both names keep concurrent or repeated runs from sharing files.
        String tmpPeerFileName = "tmp/bootstraped_peer_" + UUID.randomUUID().toString() + ".xml";
        String tmpPfFileName = "tmp/pf_config_" + UUID.randomUUID().toString() + ".xml";

        AbstractBootstrap.serializeContext(p, tmpPeerFileName, tmpPfFileName);

        // Same script layout as the other bootstrap demos, but the last argument selects
        // BootNewPeerDemo2 as the new peers' main class.
        String cmdline = PfConfigService.getInstance().getSpadesHome() + "bin/add_many_new_peer.sh "
                + PfConfigService.getInstance().getFrontal() + " "
                + PfConfigService.getInstance().getSpadesHome() + " "
                + tmpPfFileName + " "
                + tmpPeerFileName + " "
                + BootNewPeerDemo2.class.getName();

        // start the new peers
        AbstractBootstrap.launchCmdLine(cmdline);
        // wait
        Thread.sleep(10000);
        // launch floder of blast
        InsertionFlooderService.getInstance().floodBlas(p);
        // wait
        Thread.sleep(3600000);
        // kill
        p.stop();
        // Printed after the peer has stopped. As the message says, ending the process is left to
        // killing the server.
        System.out.println("End of boostrap... Killing the server is needed to exit.");
    }//end of method

}//end of demo
