/*
 * Stand-in for an OAR batch scheduler's REST API (OAR commands cluster machines and is not rebuilt
 * here). It answers the calls OarRestClient makes, under /oarapi-priv/ and /oarapi-prevision-priv/,
 * from what was posted to it: a new id for each job; its state, start time (s) and walltime (s)
 * from the job's own "resource" request (/nodes=N/cpu=C[/core=K],walltime=HH:MM:SS); N*C*K
 * resource ids (an inner job takes the first ones of its container job, named by its type
 * "inner=<id>"); deletion. A job starts when posted and runs until its walltime has passed; a
 * prevision job is only planned (Waiting, start_time 0, scheduled_start). Requests need Basic auth.
 * It speaks HTTPS with a self-signed certificate for the OAR hosts the code names (vmoar,
 * oar.example) and localhost, kept in tmp/oar-stand-in.p12 (password changeit; made with the JDK's
 * keytool when missing). Clients reach it through the JVM options -Dhttps.proxyHost=localhost
 * -Dhttps.proxyPort=<port>, which tunnel the calls for those hosts to this machine (HTTP CONNECT),
 * and trust it with -Djavax.net.ssl.trustStore=tmp/oar-stand-in.p12
 * -Djavax.net.ssl.trustStorePassword=changeit.
 * usage: java -cp dist/sbam.jar oar.OarServer [port, default 8080]
 */
package oar;

import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;
import com.sdicons.json.parser.JSONParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import fr.inria.graal.oarrestclient.AbstractOarJob;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OarServer {

    private static final Pattern PATH = Pattern.compile("/(oarapi-priv|oarapi-prevision-priv)/jobs(?:/(\\d+)(/resources)?)?\\.json");
    /**
     * Only the nodes/cpu/core form with a walltime is read; OAR accepts many other resource
     * expressions, and this stub answers those with 400.
     */
    private static final Pattern RESOURCE = Pattern.compile("/nodes=(\\d+)/cpu=(\\d+)(?:/core=(\\d+))?,walltime=([0-9:]+)");

    private final Map<Integer, Job> jobs = new HashMap<Integer, Job>();
    private int lastId = 0;
    private int lastResourceId = 0;

    private static class Job {
        int id;
        boolean prevision;
        long submitted;
        long walltime;
        boolean deleted;
        int[] resources;

        String state(long now) {
            if (deleted) {
                return "Error";
            }
            if (prevision) {
                return "Waiting";
            }
            // A job counts as Running from submission until its walltime has passed and never
            // waits for free resources, unlike OAR, which starts a job only when its resources are
            // available and ends it when its command finishes or its walltime is reached.
            return now < submitted + walltime ? "Running" : "Terminated";
        }
    }

    public static final String KEYSTORE = "tmp/oar-stand-in.p12";
    private static final char[] STOREPASS = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final OarServer oar = new OarServer();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", exchange -> {
            try {
                oar.answer(exchange);
            } catch (Exception ex) {
                reply(exchange, 400, "{\"message\":\"" + ex.getMessage() + "\"}");
            }
        });
        server.start();
        final int httpsPort = server.getAddress().getPort();
        final ServerSocket proxy = new ServerSocket(port);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, httpsPort)).start();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println("OAR stand-in listening on port " + port);
    }

    private static SSLContext sslContext() throws Exception {
        File store = new File(KEYSTORE);
        if (!store.exists()) {
            store.getParentFile().mkdirs();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "oar", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=oar stand-in", "-ext", "SAN=dns:vmoar,dns:oar.example,dns:localhost", "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", KEYSTORE, "-storepass", new String(STOREPASS)).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool could not make " + KEYSTORE);
            }
        }
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, STOREPASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STOREPASS);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Answers a proxy's "CONNECT host:443" and relays the connection to the HTTPS server. */
    private static void tunnel(Socket client, int httpsPort) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException ex) {
                    // the other side closed
                }
            });
            up.start();
            server.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ex) {
            // the connection ended
        }
    }

    private synchronized void answer(HttpExchange exchange) throws Exception {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any Basic header passes and its credentials are never checked, whereas OAR's private API
        // answers only users the web server has authenticated.
        if (auth == null || !auth.startsWith("Basic ")) {
            reply(exchange, 401, "{\"message\":\"authentication required\"}");
            return;
        }
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) {
            reply(exchange, 404, "{\"message\":\"no such resource\"}");
            return;
        }
        String method = exchange.getRequestMethod();
        long now = System.currentTimeMillis() / 1000;
        if (m.group(2) == null) {
            if (method.equals("POST")) {
                Job job = submit(exchange, m.group(1).equals("oarapi-prevision-priv"), now);
                reply(exchange, 201, "{\"id\":" + job.id + "}");
            } else {
                reply(exchange, 405, "{\"message\":\"" + method + " not allowed\"}");
            }
            return;
        }
        Job job = jobs.get(Integer.valueOf(m.group(2)));
        if (job == null) {
            reply(exchange, 404, "{\"message\":\"no job " + m.group(2) + "\"}");
        } else if (method.equals("DELETE")) {
            job.deleted = true;
            reply(exchange, 202, "{\"id\":" + job.id + ",\"status\":\"Delete request registered\"}");
        } else if (m.group(3) != null) {
            StringBuilder items = new StringBuilder();
            for (int r : job.resources) {
                items.append(items.length() == 0 ? "" : ",").append("{\"resource_id\":\"").append(r).append("\"}");
            }
            reply(exchange, 200, "{\"total\":" + job.resources.length + ",\"items\":[" + items + "]}");
        } else {
            reply(exchange, 200, "{\"id\":" + job.id + ",\"state\":\"" + job.state(now) + "\""
                    + ",\"start_time\":" + (job.prevision ? 0 : job.submitted)
                    + ",\"scheduled_start\":" + job.submitted + ",\"walltime\":" + job.walltime + "}");
        }
    }

    private Job submit(HttpExchange exchange, boolean prevision, long now) throws Exception {
        JSONObject request = (JSONObject) new JSONParser(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).nextValue();
        String resource = ((JSONString) request.get("resource")).getValue();
        Matcher r = RESOURCE.matcher(resource);
        if (!r.matches()) {
            throw new IllegalArgumentException("cannot read resource " + resource);
        }
        Job job = new Job();
        job.id = ++lastId;
        job.prevision = prevision;
        job.submitted = now;
        job.walltime = AbstractOarJob.walltime2DurationInSeconds(r.group(4));
        int cores = r.group(3) == null ? 1 : Integer.parseInt(r.group(3));
        job.resources = new int[Integer.parseInt(r.group(1)) * Integer.parseInt(r.group(2)) * cores];
        String type = request.get("type") == null ? "" : ((JSONString) request.get("type")).getValue();
        Job container = type.startsWith("inner=") ? jobs.get(Integer.valueOf(type.substring(6))) : null;
        for (int i = 0; i < job.resources.length; i++) {
            // These resource ids are counters made up by the stub, or the first ids of the
            // container job, not the ids of real cluster resources that OAR reports.
            job.resources[i] = container != null && i < container.resources.length ? container.resources[i] : ++lastResourceId;
        }
        jobs.put(job.id, job);
        return job;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
