/*
 * Plain local agent bound to a host peer, passing its own class to the shared agent base.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IPeer;

/**
 * This class gives a simple structure to create agent.
 *
 */
public class LocalAgent extends AbstractLocalAgent{



    public LocalAgent(IPeer host) {
        super(host, LocalAgent.class);
    }

}
