/*
 * Builds DLPT clients, each a DlptClient on a peer: an existing peer, a fresh local peer, or a
 * peer set up against a test platform. The test path boots the experiment platform, writes its
 * configuration to a file and reloads it into the shared config service. It then creates a client
 * peer in the DLPTCLIENTHOSTER group and attaches observation processes according to the flag and
 * the debug setting.
 */
package fr.inria.graal.sbam.dlpt.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.observation.LogObserverPeerProcess;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.dlpt.api.IClient;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import evlalix.BootstrapExp;

public class DlptCLientFactory {

    public static IClient createClient() {
        return new DlptClient(FactoryPeer.createLocalPeer());
    }

    public static IClient createClient(IPeer p) {
        return new DlptClient(p);
    }

    public static IClient createClientWithTestPf() {
        return createClientWithTestPf(true);
    }

    public static IClient createClientWithTestPf(Boolean observation) {
        //Bootstrap test platform.
        System.out.println("Bootstrap test platform...");
        // The flag is stored on BootstrapExp before bootstrapping and is read back below to decide
        // on observation.
        BootstrapExp.observation = observation;
        BootstrapExp.bootstrapExp(new String[]{"DEBUG"});
        PfConfigService.getInstance();
        try {
            // Pauses one second after bootstrap; an interruption is only logged, and setup
            // continues.
            Thread.sleep(1000l);
        } catch (InterruptedException ex) {
            Logger.getLogger(DlptCLientFactory.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.out.println("Serializing config...");
        // The string returned by serializeConfig is used as the path of the file loaded next.
        String config = ((AbstractLocalPeer) BootstrapExp.locPeer).serializeConfig();
        System.out.println("done.");
        String[] args2 = new String[]{config};
        System.out.println("done.");
        PfConfigService.getInstance().loadConfig(new File(args2[0]));



        //Creating Pilot peer.
        System.out.println("Creating Pilot peer...");
        IPeer locPeer = null;
        boolean reallyDebug = false;
        if (reallyDebug) {
            locPeer = BootstrapExp.locPeer;
        } else {
            locPeer = FactoryPeer.createLocalPeer(new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.DLPTCLIENTHOSTER});
        }
        System.out.println("done.");

        System.out.println("Dealing with observation...");
        if (!reallyDebug) {
            if (BootstrapExp.observation) {
                // In debug mode the peer is observed by each configured observer peer; otherwise
                // it loads a log observer and observes itself.
                if (PfConfigService.getInstance().getDebug()) {
                    for (IPeerRef r : PfConfigService.getInstance().getObserverPeerRefs()) {
                        System.out.println("pref: " + r);
                        locPeer.loadProcess(new ObservablePeerProcess(r)); // IO debug
                    }
                }
                else {
                    IPeer obsPeer = locPeer;
                    obsPeer.loadProcess(new LogObserverPeerProcess());
                    locPeer.loadProcess(new ObservablePeerProcess(obsPeer)); // IO debug
                }

            } else {
                System.out.println("  *** no observation ***");
            }
        }
        System.out.println("done.");

        return new DlptClient(locPeer);
    }
}
