/*
 * Starts a single node-hoster peer with debug forced on, makes it observe itself, and loads its
 * graph observer. It then runs the interactive console. No context is serialized and no script is
 * launched, so only this one peer exists.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.UIConsoleService;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BootstrapDemo4 {

    public static void main(String[] args) throws FileNotFoundException, InterruptedException, IOException {

        System.out.println("Parsing configuration from args...");
        // Parse the args
        AbstractBootstrap.parseConfiguration(args);
        // Debug is set after parsing, overriding the parsed value.
        PfConfigService.getInstance().setDebug(Boolean.TRUE);
        System.out.println("done.");

        System.out.println("Launching IPL server...");
        //used local ipl server (as debug)
        AbstractBootstrap.loadIplServer();
        System.out.println("done.");

        System.out.println("Creating first peer as a node hoster...");
        // Only the NODEHOSTER group is requested.
        IPeer p = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        System.out.println("done.");

        // The peer is registered as its own observer before the graph observer is loaded through
        // the concrete class.
        p.loadProcess(new ObservablePeerProcess(p));
        ((AbstractLocalPeer) p).loadGraphObserver();

        System.out.println("End of boostrap, running UI console...");
        UIConsoleService cli = UIConsoleService.getInstance(p);
        // The console runs with a null argument, and main stays here until run returns.
        cli.getG().run((String) null);

    }
}
