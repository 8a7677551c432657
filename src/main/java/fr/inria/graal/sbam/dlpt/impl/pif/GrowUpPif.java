/*
 * Collaborative Boolean pif whose local step answers true, sets the owning node's state to GROWUP
 * and notifies the node's observers.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.core.impl.DelegatedHackObservable;
import fr.inria.graal.sbam.dlpt.api.INodeRef;

public class GrowUpPif<P extends AbstractPif<P>> extends CollaborativeBasicPif {

    public GrowUpPif(INodeRef agentInit) {
        super(GrowUpPif.class, agentInit);
    }

    @Override
    public void performLocalTreatment() {
        super.performLocalTreatment();
        ownedBy.setState(DelegatedHackObservable.STATE.GROWUP);
        ownedBy.setChanged();
        ownedBy.notifyObservers();
    }
}
