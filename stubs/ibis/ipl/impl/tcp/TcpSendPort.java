/*
 * Stand-in for the IPL runtime: a send port connected to one receive port at a time, in this JVM
 * or another. Connecting to an Ibis that is gone fails at once (or after five seconds for a host
 * that does not answer); a message counts as sent once the receiver has acknowledged its bytes.
 */
package ibis.ipl.impl.tcp;

import ibis.ipl.ConnectionFailedException;
import ibis.ipl.IbisIdentifier;
import ibis.ipl.PortType;
import ibis.ipl.ReceivePortIdentifier;
import ibis.ipl.SendPort;
import ibis.ipl.SendPortIdentifier;
import ibis.ipl.WriteMessage;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

class TcpSendPort extends Unmanaged implements SendPort {

    private Socket socket;
    private DataOutputStream out;
    private DataInputStream in;
    private IbisIdentifier target;

    /**
     * Connecting again drops the earlier connection, whereas an IPL send port of a one-to-many
     * type keeps all its receivers.
     */
    public synchronized ReceivePortIdentifier connect(IbisIdentifier id, String name) throws ConnectionFailedException {
        TcpIbisIdentifier to = (TcpIbisIdentifier) id;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(to.host, to.port), 5000);
            s.setTcpNoDelay(true);
            DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            o.writeUTF(name);
            o.flush();
            DataInputStream i = new DataInputStream(s.getInputStream());
            if (!i.readBoolean()) {
                throw new IOException("receive port " + name + " of " + id + " takes no connection");
            }
            close();
            socket = s;
            out = o;
            in = i;
            target = id;
            // Returns null here, while IPL returns the identifier of the receive port it connected
            // to.
            return null;
        } catch (IOException ex) {
            try {
                s.close();
            } catch (IOException e) {
            }
            throw new ConnectionFailedException("cannot connect to " + id + ": " + ex.getMessage(), id, name, ex);
        }
    }

    public synchronized void disconnect(IbisIdentifier id, String name) throws IOException {
        if (id.equals(target)) {
            close();
        }
    }

    public WriteMessage newMessage() {
        return new TcpWriteMessage(this);
    }

    synchronized void send(byte[] data) throws IOException {
        if (out == null) {
            throw new IOException("send port not connected");
        }
        out.writeInt(data.length);
        out.write(data);
        out.flush();
        in.readBoolean();
    }

    public synchronized void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
        socket = null;
        out = null;
        in = null;
        target = null;
    }

    public PortType getPortType() { throw new UnsupportedOperationException(); }
    public SendPortIdentifier identifier() { throw new UnsupportedOperationException(); }
    public String name() { throw new UnsupportedOperationException(); }
    /**
     * The other connect forms, connectedTo, lostConnections, identifier and name throw here,
     * though IPL send ports offer them.
     */
    public void connect(ReceivePortIdentifier receiver) { throw new UnsupportedOperationException(); }
    public void connect(ReceivePortIdentifier receiver, long timeoutMillis, boolean fillTimeout) { throw new UnsupportedOperationException(); }
    public ReceivePortIdentifier connect(IbisIdentifier id, String name, long timeoutMillis, boolean fillTimeout) { throw new UnsupportedOperationException(); }
    public void connect(ReceivePortIdentifier[] receivers) { throw new UnsupportedOperationException(); }
    public void connect(ReceivePortIdentifier[] receivers, long timeoutMillis, boolean fillTimeout) { throw new UnsupportedOperationException(); }
    public ReceivePortIdentifier[] connect(Map<IbisIdentifier, String> ports) { throw new UnsupportedOperationException(); }
    public ReceivePortIdentifier[] connect(Map<IbisIdentifier, String> ports, long timeoutMillis, boolean fillTimeout) { throw new UnsupportedOperationException(); }
    public void disconnect(ReceivePortIdentifier receiver) { throw new UnsupportedOperationException(); }
    public ReceivePortIdentifier[] connectedTo() { throw new UnsupportedOperationException(); }
    public ReceivePortIdentifier[] lostConnections() { throw new UnsupportedOperationException(); }
}
