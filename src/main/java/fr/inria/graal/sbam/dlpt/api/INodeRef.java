/*
 * Agent reference that also gives a node's key and its parent reference.
 */
package fr.inria.graal.sbam.dlpt.api;

import fr.inria.graal.sbam.core.api.IAgentRef;

public interface INodeRef extends IAgentRef {

    String getKey();

    INodeRef getParent();
}
