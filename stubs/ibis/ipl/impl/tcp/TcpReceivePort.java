/*
 * Stand-in for the IPL runtime: a receive port that hands each message to its upcall in a thread
 * of its own. Messages start their upcalls in the order they arrive; the next one starts once the
 * previous upcall has finished reading (ReadMessage.finish() or the end of the upcall), so an
 * upcall may block waiting for a later message.
 */
package ibis.ipl.impl.tcp;

import ibis.ipl.MessageUpcall;
import ibis.ipl.PortType;
import ibis.ipl.ReadMessage;
import ibis.ipl.ReceivePort;
import ibis.ipl.ReceivePortIdentifier;
import ibis.ipl.SendPortIdentifier;

import java.io.IOException;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

class TcpReceivePort extends Unmanaged implements ReceivePort {

    private final TcpIbis ibis;
    private final String name;
    private final MessageUpcall upcall;
    private final Set<Socket> connections = new HashSet<Socket>();
    private boolean connectionsEnabled = false;
    private boolean upcallsEnabled = false;
    private boolean closed = false;

    TcpReceivePort(TcpIbis ibis, String name, MessageUpcall upcall) {
        this.ibis = ibis;
        this.name = name;
        this.upcall = upcall;
    }

    synchronized boolean accept(Socket s) {
        if (connectionsEnabled && !closed) {
            connections.add(s);
            return true;
        }
        return false;
    }

    /**
     * Waits until upcalls are enabled, starts the upcall, then waits until it has read the
     * message. Messages of a closed port are dropped.
     */
    void deliver(byte[] data) throws IOException {
        synchronized (this) {
            while (!upcallsEnabled && !closed) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    throw new IOException(ex);
                }
            }
            if (closed) {
                throw new IOException("receive port " + name + " closed");
            }
            final TcpReadMessage m = new TcpReadMessage(data, this);
            TcpIbis.daemon(() -> {
                try {
                    upcall.upcall(m);
                } catch (IOException | ClassNotFoundException | RuntimeException ex) {
                    ex.printStackTrace();
                } finally {
                    m.finish();
                }
            }, "ipl-upcall-" + ibis.identifier().name());
            m.waitFinished();
        }
    }

    public synchronized void enableConnections() {
        connectionsEnabled = true;
    }

    public synchronized void disableConnections() {
        connectionsEnabled = false;
    }

    public synchronized void enableMessageUpcalls() {
        upcallsEnabled = true;
        notifyAll();
    }

    /**
     * Closes the connections of the senders too, so that they fail instead of losing messages.
     */
    public void close() throws IOException {
        synchronized (this) {
            closed = true;
            notifyAll();
            for (Socket s : connections) {
                s.close();
            }
            connections.clear();
        }
        ibis.receivePorts.remove(name);
    }

    /**
     * The timeout is ignored and the port closes at once, whereas IPL waits up to that time for
     * senders to disconnect first.
     */
    public void close(long timeoutMillis) throws IOException {
        close();
    }

    /**
     * Explicit receive, poll, identifier, name and disabling upcalls throw in this stub, while IPL
     * receive ports support them.
     */
    public PortType getPortType() { throw new UnsupportedOperationException(); }
    public ReadMessage receive() { throw new UnsupportedOperationException(); }
    public ReadMessage receive(long timeoutMillis) { throw new UnsupportedOperationException(); }
    public ReadMessage poll() { throw new UnsupportedOperationException(); }
    public ReceivePortIdentifier identifier() { throw new UnsupportedOperationException(); }
    public String name() { throw new UnsupportedOperationException(); }
    public void disableMessageUpcalls() { throw new UnsupportedOperationException(); }
    public SendPortIdentifier[] connectedTo() { throw new UnsupportedOperationException(); }
    public SendPortIdentifier[] lostConnections() { throw new UnsupportedOperationException(); }
    public SendPortIdentifier[] newConnections() { throw new UnsupportedOperationException(); }
}
