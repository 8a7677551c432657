/*
 * Starts a local peer, optionally observed through the reference file in the second argument, and
 * keeps main alive until the peer reports it has finished. The wait uses the peer object's own
 * monitor. Main therefore wakes only when notify or notifyAll is called on that same object, and
 * it then leaves only if isFinished is true.
 */
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.IplPeerRef;
import fr.inria.graal.sbam.core.observation.ObservablePeerProcess;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.dlpt.impl.SelfStabilizationProcess;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BootNewPeerDemo3 {

    public static void main(String[] args) throws FileNotFoundException, InterruptedException {

        PfConfigService.getInstance().loadConfig(new File(args[0]));

        if (PfConfigService.getInstance().getDebug()) {
            Logger.getLogger(BootNewPeerDemo1.class.getName()).log(Level.INFO, PfConfigService.getInstance().toString());
            System.out.println(PfConfigService.getInstance().toString());

            for (int i = 0; i < args.length; i++) {
                System.out.println("args[" + i + "]:" + args[i]);
            }
        }

        IPeer p = FactoryPeer.createLocalPeer();

        if (args.length == 2) {
            IPeerRef pRef = new IplPeerRef(new File(args[1]));
            p.loadProcess(new ObservablePeerProcess(pRef));
        }

        // block until the peer reports it is finished
        synchronized (p) {
            // The condition is re-checked after every wake, so spurious wakeups and notifications
            // sent before completion just lead back to waiting.
            while (!p.isFinished()) {
                try {
                    // wait releases the monitor on p while blocked, so other code that
                    // synchronizes on the peer is not held up by main.
                    p.wait();
                } catch (InterruptedException ex) {
                    // An interrupt is only logged, and the loop keeps waiting.
                    Logger.getLogger(SelfStabilizationProcess.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
