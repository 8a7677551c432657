/*
 * Starts one local peer from the configuration file named by the first argument and then hands
 * control to an interactive console. The configuration singleton is loaded first because the later
 * steps read it: the debug flag, the observer references and the peer setup. With exactly two
 * arguments, the second is parsed as a message file. The peer's groups come from that message, and
 * the peer then processes it. Otherwise the peer is a plain node hoster. Each configured observer
 * gets an observation process on the peer, site settings are applied, and the console runs.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.messages.AskForNewPeerMessage;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.G5KFakeConfigurationService;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.UIConsoleService;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BootNewPeer {

    public static void main(String[] args) throws FileNotFoundException, InterruptedException {
        // Without a config path nothing is started, and only the usage line prints.
        if (args.length > 0) {
            PfConfigService.getInstance().loadConfig(new File(args[0]));

            if (PfConfigService.getInstance().getDebug()) {
                Logger.getLogger(BootNewPeer.class.getName()).log(Level.INFO, PfConfigService.getInstance().toString());
                System.out.println(PfConfigService.getInstance().toString());
                for (int i = 0; i < args.length; i++) {
                    System.out.println("args[" + i + "]:" + args[i]);
                }
            }

            IPeer p;
            // Any count other than two, including three, takes the else branch, so the message
            // file is used only when exactly two arguments are given.
            if (args.length == 2) {
                AskForNewPeerMessage afnpm = new AskForNewPeerMessage(new File(args[1]));
                p = FactoryPeer.createLocalPeer(afnpm.getPeergroups());
                p.processPeerMessage(afnpm);
            } else {
                p = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
            }

            for (IPeerRef r : PfConfigService.getInstance().getObserverPeerRefs()) {
                System.out.println("pref: " + r);
                p.loadProcess(new ObservablePeerProcess(r));

            }

            // Registers "Bordeaux" as the single site known to the fake configuration service
            // bound to this peer.
            G5KFakeConfigurationService.getInstance(p).knowThisUniqueSite("Bordeaux");

            // The path is relative to the working directory. The cast requires the factory to have
            // returned an AbstractLocalPeer.
            if (new File("tmp/g5k_config.xml").exists()) {
                ((AbstractLocalPeer) p).loadG5kConfig("tmp/g5k_config.xml");
            }

            System.out.println("End of boostrap, running UI console...");
            UIConsoleService cli = UIConsoleService.getInstance(p);
            // The console is run with a null argument, and main stays in this call until run
            // returns.
            cli.getG().run((String) null);

        } else {
            System.err.println("usage: CMD PfConfigFile [MsgFile]");
        }
    }
}
