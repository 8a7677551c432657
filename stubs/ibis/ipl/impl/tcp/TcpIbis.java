/*
 * Stand-in for the IPL runtime: an Ibis over TCP with Java object serialization. It joins its
 * pool at the registry server (ibis.server.address, ibis.server.port, ibis.pool.name) and
 * accepts connections from send ports of any JVM on a port of its own.
 */
package ibis.ipl.impl.tcp;

import ibis.ipl.Ibis;
import ibis.ipl.IbisIdentifier;
import ibis.ipl.MessageUpcall;
import ibis.ipl.PortType;
import ibis.ipl.ReceivePort;
import ibis.ipl.ReceivePortConnectUpcall;
import ibis.ipl.Registry;
import ibis.ipl.SendPort;
import ibis.ipl.SendPortDisconnectUpcall;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class TcpIbis extends Unmanaged implements Ibis {

    private final Socket server;
    private final ObjectOutputStream toServer;
    private final ObjectInputStream fromServer;
    private final ServerSocket listener;
    private final TcpIbisIdentifier identifier;
    private final TcpRegistry registry;
    final Map<String, TcpReceivePort> receivePorts = new ConcurrentHashMap<String, TcpReceivePort>();

    TcpIbis(Properties properties, byte[] tag) throws IOException {
        String address = properties.getProperty("ibis.server.address", System.getProperty("ibis.server.address"));
        int port = Integer.parseInt(properties.getProperty("ibis.server.port", System.getProperty("ibis.server.port", "8888")));
        String pool = properties.getProperty("ibis.pool.name", System.getProperty("ibis.pool.name"));
        server = connectToServer(address, port);
        server.setTcpNoDelay(true);
        toServer = new ObjectOutputStream(server.getOutputStream());
        toServer.flush();
        fromServer = new ObjectInputStream(server.getInputStream());
        listener = new ServerSocket(0);
        identifier = (TcpIbisIdentifier) ask("join", pool, tag, InetAddress.getLocalHost().getHostAddress(), listener.getLocalPort());
        registry = new TcpRegistry(this);
        daemon(this::acceptConnections, "ipl-accept-" + identifier.name());
    }

    /**
     * The server may still be starting in another thread: connection refusals are retried for
     * ten seconds.
     */
    private static Socket connectToServer(String address, int port) throws IOException {
        long giveUp = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                return new Socket(address, port);
            } catch (ConnectException ex) {
                if (System.currentTimeMillis() > giveUp) {
                    throw ex;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw ex;
                }
            }
        }
    }

    static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /**
     * One request to the registry server and its answer.
     */
    public synchronized Object ask(Object... request) throws IOException {
        toServer.writeObject(request);
        toServer.reset();
        toServer.flush();
        try {
            Object answer = fromServer.readObject();
            if (answer instanceof IOException) {
                throw (IOException) answer;
            }
            return answer;
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * A connecting send port names the receive port; the answer says whether it takes the
     * connection. Then each message comes as a length and its bytes, and is acknowledged as soon
     * as it is read, before its upcall.
     */
    private void acceptConnections() {
        while (!listener.isClosed()) {
            try {
                final Socket s = listener.accept();
                daemon(() -> serveConnection(s), "ipl-connection-" + identifier.name());
            } catch (IOException ex) {
                // listener closed by end()
            }
        }
    }

    private void serveConnection(Socket s) {
        try {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            TcpReceivePort port = receivePorts.get(in.readUTF());
            boolean accepted = port != null && port.accept(s);
            out.writeBoolean(accepted);
            out.flush();
            while (accepted) {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                out.writeBoolean(true);
                out.flush();
                port.deliver(data);
            }
        } catch (IOException ex) {
            // the sender disconnected
        } finally {
            try {
                s.close();
            } catch (IOException ex) {
            }
        }
    }

    public IbisIdentifier identifier() {
        return identifier;
    }

    public Registry registry() {
        return registry;
    }

    /**
     * The port type is ignored, so any name gets an upcall port; IPL shapes the receive port after
     * the port type it is given.
     */
    public ReceivePort createReceivePort(PortType portType, String name, MessageUpcall upcall) {
        TcpReceivePort port = new TcpReceivePort(this, name, upcall);
        receivePorts.put(name, port);
        return port;
    }

    /**
     * The port type is ignored and every send port is the same one-connection kind, whereas IPL
     * builds the send port the type describes and refuses a type not declared when the Ibis was
     * created.
     */
    public SendPort createSendPort(PortType portType) {
        return new TcpSendPort();
    }

    /**
     * Leaves the pool and stops taking connections.
     */
    public void end() throws IOException {
        try {
            ask("leave");
        } finally {
            listener.close();
            server.close();
        }
    }

    /**
     * poll, getVersion and properties throw in this stub, while an IPL Ibis answers them.
     */
    public void poll() { throw new UnsupportedOperationException(); }
    public String getVersion() { throw new UnsupportedOperationException(); }
    public Properties properties() { throw new UnsupportedOperationException(); }
    /**
     * Named send ports and receive ports without a message upcall are not offered here, though IPL
     * supports all these overloads.
     */
    public SendPort createSendPort(PortType portType, String name) { throw new UnsupportedOperationException(); }
    public SendPort createSendPort(PortType portType, String name, SendPortDisconnectUpcall upcall, Properties properties) { throw new UnsupportedOperationException(); }
    public ReceivePort createReceivePort(PortType portType, String name) { throw new UnsupportedOperationException(); }
    public ReceivePort createReceivePort(PortType portType, String name, ReceivePortConnectUpcall upcall) { throw new UnsupportedOperationException(); }
    public ReceivePort createReceivePort(PortType portType, String name, MessageUpcall upcall, ReceivePortConnectUpcall connectUpcall, Properties properties) { throw new UnsupportedOperationException(); }
}
