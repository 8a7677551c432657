/*
 * Starts one local peer. Given a bootstrap file and a count, it asks that peer to create that many
 * further peers; otherwise it starts a bare node hoster. The config file in args[0] is loaded
 * first and supplies the debug flag and the observer references. Each observer gets an
 * ObservablePeerProcess on the peer. Unlike the single-peer launcher, main returns after setup
 * with no console.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.messages.AskForNewPeersMessage;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.PfConfigService;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BootNewPeers {

    /*
     * Launch n peers
     */
    public static void main(String[] args) throws FileNotFoundException, InterruptedException {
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
            if (args.length == 3) {// peers bootstrap file and a number of instance to create then
                // new Integer(args[2]) parses the count: "10" gives 10, while a non-numeric value
                // such as "ten" throws NumberFormatException before any peer exists.
                AskForNewPeersMessage afnpm = new AskForNewPeersMessage(new File(args[1]), new Integer(args[2]));
                // The peer is built with the groups carried by the message before it processes
                // that same message.
                p = FactoryPeer.createLocalPeer(afnpm.getPeergroups());
                p.processPeerMessage(afnpm);
            } else {
                p = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
            }

            // An empty observer list simply leaves the peer unobserved.
            for (IPeerRef r : PfConfigService.getInstance().getObserverPeerRefs()) {
                System.out.println("pref: " + r);
                p.loadProcess(new ObservablePeerProcess(r));
            }
        } else {
            System.err.println("usage: CMD PfConfigFile [MsgFile]");
        }
    }
}
