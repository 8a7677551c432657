/*
 * Stand-in for the IPL runtime: the identifier of one Ibis, given by the registry server. It
 * carries the pool, a name unique in the pool ("Ibis_<n>"), the tag (the peer groups) and the
 * address where the Ibis receives connections; a copy rebuilt from XML compares equal.
 */
package ibis.ipl.impl.tcp;

import ibis.ipl.IbisIdentifier;
import ibis.ipl.Location;

import java.nio.charset.StandardCharsets;

public class TcpIbisIdentifier implements IbisIdentifier {

    private final String pool;
    private final String name;
    private final byte[] tag;
    final String host;
    final int port;

    public TcpIbisIdentifier(String pool, String name, byte[] tag, String host, int port) {
        this.pool = pool;
        this.name = name;
        this.tag = tag;
        this.host = host;
        this.port = port;
    }

    public String poolName() {
        return pool;
    }

    public String name() {
        return name;
    }

    public byte[] tag() {
        return tag;
    }

    public String tagAsString() {
        return tag == null ? null : new String(tag, StandardCharsets.UTF_8);
    }

    /**
     * Throws in this stub, whereas IPL identifiers give the Location of their Ibis.
     */
    public Location location() {
        throw new UnsupportedOperationException();
    }

    public int compareTo(IbisIdentifier other) {
        return toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TcpIbisIdentifier)) {
            return false;
        }
        TcpIbisIdentifier other = (TcpIbisIdentifier) o;
        return name.equals(other.name) && pool.equals(other.pool) && host.equals(other.host) && port == other.port;
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + port;
    }

    @Override
    public String toString() {
        return name;
    }
}
