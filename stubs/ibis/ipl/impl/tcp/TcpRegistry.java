/*
 * Stand-in for the IPL runtime: the registry of one Ibis, answered by the registry server
 * (ibis.ipl.server.Server). IplPeer reads its field pool by reflection.
 */
package ibis.ipl.impl.tcp;

import ibis.ipl.IbisIdentifier;
import ibis.ipl.registry.Registry;

import java.io.IOException;

class TcpRegistry extends Registry {

    private final TcpIbis ibis;
    private final Pool pool;

    TcpRegistry(TcpIbis ibis) {
        this.ibis = ibis;
        this.pool = new Pool(ibis);
    }

    public IbisIdentifier elect(String election) throws IOException {
        return (IbisIdentifier) ibis.ask("elect", ibis.identifier(), election);
    }

    public IbisIdentifier getRandomPoolMember() {
        try {
            return (IbisIdentifier) ibis.ask("random", ibis.identifier().poolName());
        } catch (IOException ex) {
            throw new IllegalStateException("registry server unreachable", ex);
        }
    }
}
