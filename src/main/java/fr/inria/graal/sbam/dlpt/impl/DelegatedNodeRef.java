/*
 * Node reference backed by a live node. Parent, host and UUID are read from that node on each
 * call, while the key is held here and may be changed within the package.
 */
package fr.inria.graal.sbam.dlpt.impl;

import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeRef;

import java.util.UUID;

public class DelegatedNodeRef implements INodeRef {

    private String key;
    private final INode delegater;

    public DelegatedNodeRef(INode delegater, String key) {
        this.delegater = delegater;
        this.key = key;
    }

    /**
     * Any INodeRef with the same host and key is equal, whatever its class or UUID.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof INodeRef)) {
            return false;
        }
        final INodeRef other = (INodeRef) obj;
        if (this.getHost() != other.getHost() && (this.getHost() == null || !this.getHost().equals(other.getHost()))) {
            return false;
        }
        if ((this.getKey() == null) ? (other.getKey() != null) : !this.getKey().equals(other.getKey())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same host and key as equals; with both null, the result is 37*(37*7) = 9583.
        int hash = 7;
        hash = 37 * hash + (this.getHost() != null ? this.getHost().hashCode() : 0);
        hash = 37 * hash + (this.getKey() != null ? this.getKey().hashCode() : 0);
        return hash;
    }

    public String getKey() {
        return key;
    }

    public INodeRef getParent() {
        return delegater.getParent();
    }

    public IPeerRef getHost() {
        return delegater.getHost();
    }

    public UUID getUuid() {
        return delegater.getUuid();
    }

    /**
     * Changing the key changes hashCode, so a reference kept in a hash set or map must not be
     * rekeyed while it is stored.
     */
    void setKey(String key) {
        this.key = key;
    }
}
