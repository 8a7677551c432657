/*
 * Registry of the agents a peer hosts. Agents add and remove themselves, lookups go by UUID, and a
 * random agent of a requested type can be picked as an entry point.
 */
package fr.inria.graal.sbam.core.api;

import fr.inria.graal.sbam.core.impl.AbstractLocalAgent;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;

import java.util.UUID;

public interface IAgentHoster {

    public void removeLocalAgent(AbstractLocalAgent a);

    public void addLocalAgent(AbstractLocalAgent a);

    /**
     * An unknown UUID raises UnreferencedAgentSbamException instead of returning a value.
     */
    public IAgent getLocalAgent(UUID agentUUID) throws UnreferencedAgentSbamException;

    /**
     * Return a AgentRef to a randomly choose agent on a random node.
     */
    public <T extends IAgentRef> T getRandomAgent(Class<T> theClass);
}
