/*
 * Stand-in for the IPL runtime: one member of a pool, as IplPeer.getRandomPeerHack reads it.
 */
package ibis.ipl.registry.central;

import ibis.ipl.IbisIdentifier;

public class Member {

    private final IbisIdentifier ibis;

    public Member(IbisIdentifier ibis) {
        this.ibis = ibis;
    }

    public IbisIdentifier getIbis() {
        return ibis;
    }
}
