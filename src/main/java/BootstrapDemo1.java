/*
 * Bootstraps a first peer that observes itself and writes its peer and platform context to
 * uniquely named XML files under tmp. It then launches a shell script that starts further peers
 * running BootNewPeerDemo1 with those files. Configuration is parsed first because the command
 * line is built from its home and frontal values.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.PfConfigService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class BootstrapDemo1 {

    public static void main(String[] args) throws FileNotFoundException, InterruptedException, IOException {

        // Parse the args
        AbstractBootstrap.parseConfiguration(args);

        //used local ipl server (as debug)
        AbstractBootstrap.loadIplServer();

        IPeer p = FactoryPeer.createLocalPeer();

        p.loadProcess(new GraphObserverPeerProcess());
        // The peer is registered as its own observer, alongside the graph observer loaded just
        // before.
        p.loadProcess(new ObservablePeerProcess(p));
        // Separate random UUIDs keep repeated runs from overwriting each other's context files.
        String tmpPeerFileName = "tmp/bootstraped_peer_" + UUID.randomUUID().toString() + ".xml";
        String tmpPfFileName = "tmp/pf_config_" + UUID.randomUUID().toString() + ".xml";

        AbstractBootstrap.serializeContext(p, tmpPeerFileName, tmpPfFileName);

        // The script gets, in order, the frontal, the home, the platform file, the peer file and
        // the main class the new peers run. The home value is joined directly to "bin/", so it
        // must end with a path separator.
        String cmdline = PfConfigService.getInstance().getSpadesHome() + "bin/add_many_new_peer.sh "
                + PfConfigService.getInstance().getFrontal() + " "
                + PfConfigService.getInstance().getSpadesHome() + " "
                + tmpPfFileName + " "
                + tmpPeerFileName + " "
                + BootNewPeerDemo1.class.getName();

        AbstractBootstrap.launchCmdLine(cmdline);

        System.out.println("End of boostrap... Killing the server is needed to exit.");
    }//end of method
}//end of demo
