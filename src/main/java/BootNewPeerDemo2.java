/*
 * Runs a node-hoster peer for about 75 seconds, optionally observed through the peer reference in
 * the second argument, and then stops it. There is no argument-count check, so a config path in
 * args[0] is required.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.IplPeerRef;
import fr.inria.graal.sbam.core.impl.SbamException;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.PfConfigService;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BootNewPeerDemo2 {

    public static void main(String[] args) throws FileNotFoundException, InterruptedException, SbamException {

        PfConfigService.getInstance().loadConfig(new File(args[0]));

        if (PfConfigService.getInstance().getDebug()) {
            Logger.getLogger(BootNewPeerDemo1.class.getName()).log(Level.INFO, PfConfigService.getInstance().toString());
            System.out.println(PfConfigService.getInstance().toString());

            for (int i = 0; i < args.length; i++) {
                System.out.println("args[" + i + "]:" + args[i]);
            }
        }

        IPeer p = FactoryPeer.createLocalPeerNodeHoster();

        // The second argument is read as a peer-reference file for an observer.
        if (args.length == 2) {
            IPeerRef pRef = new IplPeerRef(new File(args[1]));
            p.loadProcess(new ObservablePeerProcess(pRef));
        }
        Random r = new Random();

        // The lifetime is 75000 + nextInt(3000), so it lies between 75000 and 77999 ms.
        Thread.sleep(75000 + r.nextInt(3000));

        p.stop();
    }
}
