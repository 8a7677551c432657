/*
 * Base for peer processes that need the peer's self-stabilization process, which is fetched once
 * through getNodeHostingProcessInstance and kept in a field.
 */
package fr.inria.graal.sbam.dlpt.impl;

import fr.inria.graal.sbam.core.impl.AbstractPeerProcess;
import fr.inria.graal.sbam.core.impl.SbamException;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractDealingWithNHPProcess extends AbstractPeerProcess {
    protected SelfStabilizationProcess nodeHostingProcess;
    
    /**
	 * Lazily looks up the self-stabilization process of the peer;
	 * stays null if the lookup fails.
	 */
    protected synchronized SelfStabilizationProcess getNodeHostingProcessInstance() {
        if(nodeHostingProcess==null) {
            try {
                // A failed lookup leaves the field null, so the next call tries again; the method
                // is synchronized, so concurrent callers share a single lookup.
                nodeHostingProcess = peer.getPeerProcess(SelfStabilizationProcess.class);
            } catch (SbamException ex) {
                Logger.getLogger(LoadBalancingProcess.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return nodeHostingProcess;
    }
}
