/*
 * Stand-in for the IPL runtime: the pool as a member sees it (IplPeer reads its field members).
 */
package ibis.ipl.impl.tcp;

import ibis.ipl.registry.central.MemberSet;

class Pool {

    private final MemberSet members;

    Pool(TcpIbis ibis) {
        members = new MemberSet(ibis);
    }
}
