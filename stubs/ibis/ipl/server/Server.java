/*
 * Stand-in for the IPL registry server (the IPL runtime is served by no registry). It listens on
 * ibis.server.address / ibis.server.port, keeps each pool's members (an Ibis joins when created and
 * leaves on end() or when its connection drops), runs elections (the first candidate wins and
 * keeps the title while it is a member) and answers members and random members. It runs until the
 * JVM is killed.
 */
package ibis.ipl.server;

import ibis.ipl.IbisIdentifier;
import ibis.ipl.impl.tcp.TcpIbisIdentifier;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Server {

    private final Map<String, List<IbisIdentifier>> members = new HashMap<String, List<IbisIdentifier>>();
    private final Map<String, Map<String, IbisIdentifier>> elections = new HashMap<String, Map<String, IbisIdentifier>>();
    private final Map<String, Integer> joined = new HashMap<String, Integer>();
    private final Random random = new Random();

    public static void main(String[] args) {
        String address = System.getProperty("ibis.server.address");
        int port = Integer.parseInt(System.getProperty("ibis.server.port", "8888"));
        try {
            ServerSocket serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(address == null ? null : InetAddress.getByName(address), port));
            System.out.println("IPL registry server listening on " + serverSocket.getLocalSocketAddress());
            Server server = new Server();
            while (true) {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> server.serve(socket), "ipl-server-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException ex) {
            System.err.println("IPL registry server on " + address + ":" + port + " failed: " + ex);
        }
    }

    /**
     * Answers the requests of one Ibis; when its connection ends, it leaves its pool.
     */
    private void serve(Socket socket) {
        TcpIbisIdentifier self = null;
        try {
            socket.setTcpNoDelay(true);
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (true) {
                Object[] request = (Object[]) in.readObject();
                Object answer = null;
                switch ((String) request[0]) {
                    case "join":
                        self = join((String) request[1], (byte[]) request[2], (String) request[3], (Integer) request[4]);
                        answer = self;
                        break;
                    case "leave":
                        leave(self);
                        self = null;
                        break;
                    case "elect":
                        answer = elect((IbisIdentifier) request[1], (String) request[2]);
                        break;
                    case "members":
                        synchronized (this) {
                            answer = members((String) request[1]).toArray(new IbisIdentifier[0]);
                        }
                        break;
                    case "random":
                        synchronized (this) {
                            List<IbisIdentifier> pool = members((String) request[1]);
                            answer = pool.isEmpty() ? null : pool.get(random.nextInt(pool.size()));
                        }
                        break;
                    default:
                        answer = new IOException("unknown request " + request[0]);
                }
                out.writeObject(answer);
                out.reset();
                out.flush();
            }
        } catch (IOException | ClassNotFoundException ex) {
            // the Ibis closed its connection, or its JVM ended
        } finally {
            leave(self);
            try {
                socket.close();
            } catch (IOException ex) {
            }
        }
    }

    private synchronized TcpIbisIdentifier join(String pool, byte[] tag, String host, int port) {
        int n = joined.containsKey(pool) ? joined.get(pool) : 0;
        joined.put(pool, n + 1);
        TcpIbisIdentifier id = new TcpIbisIdentifier(pool, "Ibis_" + n, tag, host, port);
        members(pool).add(id);
        return id;
    }

    private synchronized void leave(TcpIbisIdentifier id) {
        if (id == null) {
            return;
        }
        members(id.poolName()).remove(id);
        Map<String, IbisIdentifier> won = elections.get(id.poolName());
        if (won != null) {
            for (Iterator<IbisIdentifier> it = won.values().iterator(); it.hasNext();) {
                if (it.next().equals(id)) {
                    it.remove();
                }
            }
        }
    }

    private synchronized IbisIdentifier elect(IbisIdentifier candidate, String election) {
        if (!elections.containsKey(candidate.poolName())) {
            elections.put(candidate.poolName(), new HashMap<String, IbisIdentifier>());
        }
        Map<String, IbisIdentifier> pool = elections.get(candidate.poolName());
        if (!pool.containsKey(election)) {
            pool.put(election, candidate);
        }
        return pool.get(election);
    }

    private synchronized List<IbisIdentifier> members(String pool) {
        if (!members.containsKey(pool)) {
            members.put(pool, new ArrayList<IbisIdentifier>());
        }
        return members.get(pool);
    }
}
