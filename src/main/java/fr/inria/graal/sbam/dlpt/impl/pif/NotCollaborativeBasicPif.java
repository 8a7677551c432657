/*
 * Base for Boolean pifs flagged as not collaborative: the constructor sets COLLABORATIVE to false
 * after the BasicPif constructor has run.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.dlpt.api.INodeRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NotCollaborativeBasicPif<P extends AbstractPif<P>> extends BasicPif {

    private static final transient Logger logger = LoggerFactory.getLogger(NotCollaborativeBasicPif.class);

    public NotCollaborativeBasicPif(Class pifClass, INodeRef agentInit) {
        super(pifClass, agentInit);
        this.COLLABORATIVE = false;
    }
}
