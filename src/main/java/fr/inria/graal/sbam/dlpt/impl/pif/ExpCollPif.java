/*
 * Collaborative Boolean pif with no behaviour of its own: it inherits the true local answer, false
 * on timeout and AND merge from BasicPif.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.dlpt.api.INodeRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpCollPif extends CollaborativeBasicPif {

    public ExpCollPif(INodeRef agentInit) {
        super(ExpCollPif.class, agentInit);
    }

    private static final transient Logger logger = LoggerFactory.getLogger(ExpCollPif.class);

   


}
