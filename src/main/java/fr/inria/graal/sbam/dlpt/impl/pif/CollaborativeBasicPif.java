/*
 * Base for Boolean pifs flagged as collaborative: the constructor sets COLLABORATIVE to true after
 * the BasicPif constructor has run, so every subclass reports true.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.dlpt.api.INodeRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CollaborativeBasicPif<P extends AbstractPif<P>> extends BasicPif {

    public CollaborativeBasicPif(Class pifClass, INodeRef agentInit) {
        super(pifClass, agentInit);
        this.COLLABORATIVE = true;
    }

    private static final transient Logger logger = LoggerFactory.getLogger(CollaborativeBasicPif.class);
}
