/*
 * Serializable agent address made of the agent's UUID plus a reference to the peer hosting it.
 */
package fr.inria.graal.sbam.core.api;

import java.io.Serializable;
import java.util.UUID;

public interface IAgentRef extends Serializable {

    IPeerRef getHost();
    
    UUID getUuid();
}
