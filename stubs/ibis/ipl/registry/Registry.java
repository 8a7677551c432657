/*
 * Stand-in for the IPL runtime: the registry type IplPeer casts Ibis.registry() to. Only
 * elect(String) of the IPL Registry and getRandomPoolMember() are used; the other members of the
 * interface are not offered.
 */
package ibis.ipl.registry;

import ibis.ipl.IbisIdentifier;
import ibis.ipl.impl.tcp.Unmanaged;

public abstract class Registry extends Unmanaged implements ibis.ipl.Registry {

    public abstract IbisIdentifier getRandomPoolMember();

    /**
     * Elect with a timeout, election results, death reports, signals, event lists, pool queries,
     * tokens and termination all throw UnsupportedOperationException in this stub, whereas the IPL
     * registry carries them out.
     */
    public IbisIdentifier elect(String election, long timeoutMillis) { throw new UnsupportedOperationException(); }
    public IbisIdentifier getElectionResult(String election) { throw new UnsupportedOperationException(); }
    public IbisIdentifier getElectionResult(String election, long timeoutMillis) { throw new UnsupportedOperationException(); }
    public void maybeDead(IbisIdentifier ibis) { throw new UnsupportedOperationException(); }
    public void assumeDead(IbisIdentifier ibis) { throw new UnsupportedOperationException(); }
    public void signal(String signal, IbisIdentifier... ibisses) { throw new UnsupportedOperationException(); }
    public IbisIdentifier[] joinedIbises() { throw new UnsupportedOperationException(); }
    public IbisIdentifier[] leftIbises() { throw new UnsupportedOperationException(); }
    public IbisIdentifier[] diedIbises() { throw new UnsupportedOperationException(); }
    public String[] receivedSignals() { throw new UnsupportedOperationException(); }
    public int getPoolSize() { throw new UnsupportedOperationException(); }
    public String getPoolName() { throw new UnsupportedOperationException(); }
    public void waitUntilPoolClosed() { throw new UnsupportedOperationException(); }
    public boolean isClosed() { throw new UnsupportedOperationException(); }
    public void enableEvents() { throw new UnsupportedOperationException(); }
    public void disableEvents() { throw new UnsupportedOperationException(); }
    public long getSequenceNumber(String name) { throw new UnsupportedOperationException(); }
    public void addTokens(String name, int count) { throw new UnsupportedOperationException(); }
    public String getToken(String name) { throw new UnsupportedOperationException(); }
    public void terminate() { throw new UnsupportedOperationException(); }
    public boolean hasTerminated() { throw new UnsupportedOperationException(); }
    public IbisIdentifier waitUntilTerminated() { throw new UnsupportedOperationException(); }
}
