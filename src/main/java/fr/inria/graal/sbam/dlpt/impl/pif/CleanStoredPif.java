/*
 * Non-collaborative Boolean pif whose local step answers true and then clears the pifs stored on
 * the owning node through cleanPifs.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.dlpt.api.INodeRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanStoredPif extends NotCollaborativeBasicPif {

    public CleanStoredPif(INodeRef agentInit) {
        super(CleanStoredPif.class, agentInit);
    }

    private static final transient Logger logger = LoggerFactory.getLogger(CleanStoredPif.class);

    @Override
    public void performLocalTreatment() {
        super.performLocalTreatment();
        ownedBy.cleanPifs();
    }
}
