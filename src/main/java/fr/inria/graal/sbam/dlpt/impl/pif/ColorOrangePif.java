/*
 * Collaborative Boolean pif whose local step answers true and sets the owning node's state to
 * COLORORANGE. It then calls setChanged and notifyObservers on the node so its observers are told
 * of the new state.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.core.impl.DelegatedHackObservable;
import fr.inria.graal.sbam.dlpt.api.INodeRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColorOrangePif extends CollaborativeBasicPif {

    public ColorOrangePif(INodeRef agentInit) {
        super(ColorOrangePif.class, agentInit);
    }
    private static final transient Logger logger = LoggerFactory.getLogger(ColorOrangePif.class);

    @Override
    public void performLocalTreatment() {
        super.performLocalTreatment();
        ownedBy.setState(DelegatedHackObservable.STATE.COLORORANGE);
        ownedBy.setChanged();
        ownedBy.notifyObservers();

    }
}
