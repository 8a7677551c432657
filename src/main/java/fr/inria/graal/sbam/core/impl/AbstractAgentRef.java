/*
 * Holds the two values that locate an agent, its host peer and its UUID, both settable after
 * construction. getReference returns the UUID alone, so two references with the same UUID give
 * equal reference values whatever host each records.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.api.IPeerRef;

import java.util.UUID;

/**
 * Reference to an agent: the peer hosting it and the agent's own id. Local agents and their
 * proxies on other peers share both, so the id is also the reference the observers draw.
 */
public abstract class AbstractAgentRef implements IAgentRef {

    protected IPeerRef host;
    protected UUID uuid;

    /**
     * Gives the agent a new random UUID; the second constructor is used when an existing id must
     * be kept.
     */
    public AbstractAgentRef(IPeerRef host) {
        this(host, UUID.randomUUID());
    }

    public AbstractAgentRef(IPeerRef host, UUID uuid) {
        this.host = host;
        this.uuid = uuid;
    }

    public IPeerRef getHost() {
        return host;
    }

    public void setHost(IPeerRef host) {
        this.host = host;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Object getReference() {
        return uuid;
    }
}
