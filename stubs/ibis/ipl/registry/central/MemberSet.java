/*
 * Stand-in for the IPL runtime: the members of a pool as the registry server knows them. size()
 * asks the server for the current members; getRandom(n) draws n distinct ones from that answer.
 */
package ibis.ipl.registry.central;

import ibis.ipl.IbisIdentifier;
import ibis.ipl.impl.tcp.TcpIbis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MemberSet {

    private final TcpIbis ibis;
    private List<IbisIdentifier> snapshot = new ArrayList<IbisIdentifier>();

    public MemberSet(TcpIbis ibis) {
        this.ibis = ibis;
    }

    /**
     * Unlike the IPL class, which counts members it already holds, size() asks the server every
     * time, throws IllegalStateException when the server is unreachable, and replaces the snapshot
     * that getRandom draws from, so getRandom returns an empty array until size() has run.
     */
    public synchronized int size() {
        try {
            snapshot = new ArrayList<IbisIdentifier>(Arrays.asList((IbisIdentifier[]) ibis.ask("members", ibis.identifier().poolName())));
        } catch (IOException ex) {
            throw new IllegalStateException("registry server unreachable", ex);
        }
        return snapshot.size();
    }

    public synchronized Member[] getRandom(int n) {
        List<IbisIdentifier> drawn = new ArrayList<IbisIdentifier>(snapshot);
        Collections.shuffle(drawn);
        Member[] result = new Member[Math.min(n, drawn.size())];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Member(drawn.get(i));
        }
        return result;
    }
}
