/*
 * Non-collaborative Boolean pif with no behaviour of its own: it inherits the true local answer,
 * false on timeout and AND merge from BasicPif.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.dlpt.api.INodeRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpNotCollPif extends NotCollaborativeBasicPif {

    public ExpNotCollPif(INodeRef agentInit) {
        super(ExpNotCollPif.class, agentInit);
    }

    private static final transient Logger logger = LoggerFactory.getLogger(ExpNotCollPif.class);
}
