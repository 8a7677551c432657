/*
 * Demo that starts a local peer with no groups given and optionally attaches one observer read
 * from a peer-reference file. It then makes three lookups of a random peer at random intervals and
 * stops the peer. The sleeps separate startup, the lookups and shutdown.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.IplPeerRef;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.PfConfigService;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BootNewPeerDemo1 {

    public static void main(String[] args) throws FileNotFoundException, InterruptedException {
        if (args.length > 0) {
            PfConfigService.getInstance().loadConfig(new File(args[0]));

            if (PfConfigService.getInstance().getDebug()) {
                Logger.getLogger(BootNewPeerDemo1.class.getName()).log(Level.INFO, PfConfigService.getInstance().toString());
                System.out.println(PfConfigService.getInstance().toString());

                for (int i = 0; i < args.length; i++) {
                    System.out.println("args[" + i + "]:" + args[i]);
                }
            }

            IPeer p = FactoryPeer.createLocalPeer();

            // Here the optional second argument is read as the observer's peer reference, not as a
            // message.
            if (args.length == 2) {
                IPeerRef pRef = new IplPeerRef(new File(args[1]));
                p.loadProcess(new ObservablePeerProcess(pRef));
            }

            Thread.sleep(4000);

            int max = 3;
            Random r = new Random();
            for (int i = 0; i < max; i++) {
                // Each pause is 500 + nextInt(3500), so it lies between 500 and 3999 ms.
                Thread.sleep(500 + r.nextInt(3500));
                // The returned peer is discarded, so only the lookup itself is exercised.
                p.getRandomPeer();
            }

            // The final wait before stopping lies between 8000 and 17999 ms.
            Thread.sleep(8000 + r.nextInt(10000));

            p.stop();

        } else {
            System.err.println("usage: CMD PfConfigFile [MsgFile]");
        }
    }
}
