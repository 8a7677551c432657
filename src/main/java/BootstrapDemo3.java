/*
 * Bootstraps a self-observing peer, writes its peer and platform context to fixed file names in
 * tmp, and then runs the interactive console on it. Because the names are fixed, each run
 * overwrites the previous files, and other processes can read the current context from a known
 * path.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.GraphObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.UIConsoleService;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BootstrapDemo3 {

    public static void main(String[] args) throws FileNotFoundException, InterruptedException, IOException {

        // Parse the args
        AbstractBootstrap.parseConfiguration(args);

        //used local ipl server (as debug)
        AbstractBootstrap.loadIplServer();

        IPeer p = FactoryPeer.createLocalPeer();

        p.loadProcess(new GraphObserverPeerProcess());
        p.loadProcess(new ObservablePeerProcess(p));
        // Fixed names, unlike the UUID-based names in the other bootstrap demos.
        String tmpPeerFileName = "tmp/bootstraped_peer_cur.xml";
        String tmpPfFileName = "tmp/pf_config_cur.xml";

        // The context is written before the console starts, so the files exist while the user
        // works in it.
        AbstractBootstrap.serializeContext(p, tmpPeerFileName, tmpPfFileName);

        // UI
        System.out.println("End of boostrap, running UI console.");
        UIConsoleService cli = UIConsoleService.getInstance(p);
        // The console runs with a null argument, and main returns only when it does.
        cli.getG().run((String) null);

    }//end of method

}//end of demo
