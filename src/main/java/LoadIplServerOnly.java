/*
 * Boots a single peer with no schedulers: it parses configuration from the command-line arguments,
 * forces debug on, starts the IPL server, creates one local peer in the node-hoster group,
 * attaches graph observation to it, and hands control to a console bound to that peer. The steps
 * run in sequence on the main thread, and the console receives the same peer that the observers
 * were loaded on.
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

public class LoadIplServerOnly {
    /**
     * MAIN
     */
    public static void main(String[] args) throws FileNotFoundException, InterruptedException, IOException {
        System.out.println("Parsing configuration from args...");
        AbstractBootstrap.parseConfiguration(args);
        // Set after parsing, so any debug value that parsing stored on this shared instance is
        // replaced.
        PfConfigService.getInstance().setDebug(Boolean.TRUE);
        System.out.println("done.");
        
        System.out.println("Launching IPL server...");
		AbstractBootstrap.loadIplServer();
        System.out.println("done.");
        
        System.out.println("Creating first peer as a node hoster...");
        IPeer p = FactoryPeer.createLocalPeer(new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.NODEHOSTER});
        System.out.println("done.");

        //Load observer of graph embedded inside P2P process model
        p.loadProcess(new ObservablePeerProcess(p));
        //load graph view
        ((AbstractLocalPeer) p).loadGraphObserver();

        System.out.println("End of boostrap, running UI console...");
        UIConsoleService cli = UIConsoleService.getInstance(p);
        // Runs the Groovy shell with no initial command line, so it goes interactive and main
        // returns only when the shell stops.
        cli.getG().run((String) null);
        
    }
}
