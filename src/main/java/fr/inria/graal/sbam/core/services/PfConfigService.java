/*
 * Singleton holding the platform configuration. The constructor picks a configuration name from
 * the local host name and calls loadConfig. loadConfig's switch fills the data directory, server
 * port, server address and front-end host for that name, then publishes pool name, port and
 * address as the ibis.pool.name, ibis.server.port and ibis.server.address system properties. The
 * object can be written to XML with XStream and read back; reading copies the fields into this
 * instance, marks it SERIALIZED and republishes the properties. toString reports the published
 * properties, not the fields.
 */
package fr.inria.graal.sbam.core.services;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.inria.graal.sbam.core.api.IPeerRef;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PfConfigService implements Serializable {

    /**
     * <b>optimizeLocalMessages</b> indicates if local messages (on the same
     * machine) must be checked.
     */
    public boolean optimizeLocalMessages = true;
    public boolean drawPeers = true;
    /**
     * Enables logging invoked IPL methods. {@link #logRcvIplMsgs} is
     * independant to enable message_reveiving logging.
     */
    public boolean logSendIplMsgs = false;
    /**
     * Enables logging sent logical messages. This is a little redundant with
     * {@link #logSendIplMsgs}.
     */
    public boolean logSendPurLogicalMsgs = false;
    /**
     * Enables logging received IPL messages.
     */
    public boolean logRcvIplMsgs = false;
    public static final Integer MAXBAGOFLOGSIZE = 10;
    public static final long DELTAMAXBADOFLOGWRITE = 500L;
    public static final long DELTAMINBADOFLOGWRITE = 200L;
    public static final Integer DEFAULTSENDPORTPOOLSIZE = 512;
    public static final Long DEFAULTNOTNULLTIMEOUTVALUE = 6000L;
    /**
     * Twice the non-null timeout default: 2 × 6000 = 12000.
     */
    public static final Long DEFAULTTIMETOLIVEVALUE = 2 * DEFAULTNOTNULLTIMEOUTVALUE;
    // Use optimized routing
    public static boolean USEOPTIMIZEDROUTAGE = true;
    public static long SELFSTABPERIOD = 0;

    /**
     * LOCALHOST and EVLALIX are chosen automatically at construction, and SERIALIZED marks values
     * copied from another instance. The other names must be passed to loadConfig explicitly.
     */
    public static enum CONFIGNAME {

        LOCALHOST, GRAAL, G5KLYON, SERIALIZED, URBANA, EVLALIX
    }
    private static transient PfConfigService INSTANCE = null;
    protected CONFIGNAME confName;
    protected String poolName;
    protected String serverPort;
    protected String serverAdress;
    // relative to libs and configs
    protected String spadesHome;
    protected String frontal;
    protected Boolean debug;

    /**
     * Appends to the held list. After loadConfig(PfConfigService), this is the list of the copied
     * instance.
     */
    public void addObserverPeerRef(IPeerRef r) {
        observerPeerRefs.add(r);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this
     * configuration.
     */
    public List<IPeerRef> getObserverPeerRefs() {
        return observerPeerRefs;
    }
    protected List<IPeerRef> observerPeerRefs;

    public CONFIGNAME getConfName() {
        return confName;
    }

    public String getSpadesHome() {
        return spadesHome;
    }

    public String getFrontal() {
        return frontal;
    }

    public Boolean getDebug() {
        return debug;
    }

    public String getServerPort() {
        return serverPort;
    }

    /**
     * Logs the published configuration when debug is switched on. debug must be non-null, since it
     * is unboxed in the test.
     */
    public void setDebug(Boolean debug) {
        this.debug = debug;
        if (this.debug) {
            Logger.getLogger(PfConfigService.class.getName()).log(Level.INFO, toString());
        }
    }

    /**
     * Builds {@link PfConfigService}.
     */
    private PfConfigService() {
        // If the host-name lookup fails, the rest is skipped: confName stays null, no
        // configuration is loaded, and the error is only logged.
        try {
            observerPeerRefs = new ArrayList<IPeerRef>();
            String hostName = InetAddress.getLocalHost().getHostName();
            // Hosts in the grid5000.fr domain get the EVLALIX config; all others get LOCALHOST.
            if (hostName.matches("(?i).*.grid5000.fr")) {
                confName = CONFIGNAME.EVLALIX;
            } else {
                confName = CONFIGNAME.LOCALHOST;
            }
            Logger.getLogger(PfConfigService.class.getName()).log(Level.INFO,
                    "confName: " + confName);

            // Default values:
            poolName = "DLPT";
            // poolName, set just above, must be assigned before loadConfig, because loadConfig
            // publishes it and System.setProperty rejects null values.
            debug = false;

            // Load the config
            loadConfig(confName);
        } catch (UnknownHostException ex) {
            Logger.getLogger(PfConfigService.class.getName()).log(Level.SEVERE,
                    null, ex);
        }
    }

    public static final synchronized PfConfigService getInstance() {
        if (PfConfigService.INSTANCE == null) {
            PfConfigService.INSTANCE = new PfConfigService();
        }

        return PfConfigService.INSTANCE;
    }

    /**
     * Reapplies the current configuration name without starting the IPL server.
     */
    public void loadConfig() {
        loadConfig(confName, false);
    }

    /**
     * Write config to <code>f</code> as XML file.
     * 
     * @param f
     * @throws IOException
     */
    public void serialize(File f) throws IOException {
        // Writes the non-transient fields of this object as XML, including the observer
        // references; the writer is closed even on error.
        XStream so = new XStream(new DomDriver());
        try (FileWriter writer = new FileWriter(f)) {
            so.toXML(this, writer);
        }
    }

    /**
     * Load config from <code>f</code> as XML file.
     * 
     * @param f
     */
    public void loadConfig(File f) {
        // Parses the file with the XStream obtained from XstreamAsService. A root object of
        // another type fails the cast with a ClassCastException, which is not caught here, while
        // read errors are only logged.
        try {
            System.out.println("Loading config " + "from " + f.getCanonicalPath());
            PfConfigService p;
            try (FileReader reader = new FileReader(f)) {
                p = (PfConfigService) XstreamAsService.getInstance().fromXML(reader);
            }
            loadConfig(p);
        } catch (IOException ex) {
            Logger.getLogger(PfConfigService.class.getName()).log(Level.SEVERE,
                    null, ex);
        }

    }

    /**
     * Load config from <code>p</code>.
     * 
     * @param p
     */
    public void loadConfig(PfConfigService p) {
        // Copies the fields rather than replacing the instance, so holders of the singleton see
        // the new values; the observer list is taken by reference.
        this.confName = CONFIGNAME.SERIALIZED;
        this.poolName = p.poolName;
        this.serverPort = p.serverPort;
        this.serverAdress = p.serverAdress;
        this.spadesHome = p.spadesHome;
        this.frontal = p.frontal;
        this.debug = p.debug;
        this.observerPeerRefs = p.observerPeerRefs;
        // Runs the switch with SERIALIZED, which falls to default, so only the copied pool name,
        // port and address are published.
        loadConfig();
    }

    /**
     * Load configuration.
     * 
     * @param requestedConfName
     */
    public void loadConfig(CONFIGNAME requestedConfName) {
        loadConfig(requestedConfName, false);
    }

    /**
     * Load configuration.
     * 
     * @param requestedConfName
     * @param loadIplServer
     */
    public void loadConfig(CONFIGNAME requestedConfName, boolean loadIplServer) {
        this.confName = requestedConfName;
        // Written before the switch so the pool name property is set even while the branch runs;
        // the lines after the switch then overwrite it with poolName.
        System.setProperty("ibis.pool.name", "DLPT");
        // The LOCALHOST, G5KLYON and EVLALIX branches fill spadesHome, port, server address and
        // frontal; a SERIALIZED config keeps the values copied in.
        switch (confName) {
            // spadesHome points to the data subdirectory of the working directory. If that path
            // cannot be resolved, spadesHome keeps its previous value and the port and addresses
            // are still set.
            case LOCALHOST:
                try {
                    try {
                        spadesHome = new File(".").getCanonicalPath()
                                + "/data/";
                    } catch (IOException ex) {
                        Logger.getLogger(PfConfigService.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    serverPort = "8888";
                    // The local host address serves as both server address and front-end. If it
                    // cannot be resolved, the catch logs and breaks, leaving those fields
                    // unchanged.
                    serverAdress = InetAddress.getLocalHost().getHostAddress();
                    frontal = InetAddress.getLocalHost().getHostAddress();
                    break;
                } catch (UnknownHostException ex) {
                    Logger.getLogger(PfConfigService.class.getName()).log(Level.SEVERE,
                            null, ex);
                    break;
                }
            // The data directory is the relative path SPADES/, and the front-end is a fixed host
            // name.
            case G5KLYON:
                try {
                    spadesHome = "SPADES/";
                    serverPort = "8888";
                    serverAdress = InetAddress.getLocalHost().getHostAddress();
                    frontal = "lyon.grid5000.fr";
                    break;
                } catch (UnknownHostException ex) {
                    Logger.getLogger(PfConfigService.class.getName()).log(Level.SEVERE,
                            null, ex);
                    break;
                }
            // Same as LOCALHOST, except that spadesHome is the working directory itself and the
            // front-end is a fixed host name.
            case EVLALIX:
                try {
                    try {
                        spadesHome = new File(".").getCanonicalPath()
                                + "/";
                    } catch (IOException ex) {
                        Logger.getLogger(PfConfigService.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    serverPort = "8888";
                    serverAdress = InetAddress.getLocalHost().getHostAddress();
                    frontal = "frontend.lyon.grid5000.fr";
                    break;
                } catch (UnknownHostException ex) {
                    Logger.getLogger(PfConfigService.class.getName()).log(Level.SEVERE,
                            null, ex);
                    break;
                }
            // Changes no fields. With loadIplServer, it runs an external start-up command over ssh
            // and blocks until the command exits, then falls through to default.
            case GRAAL:
                // Ensures that the ipl server is launched.
                if (loadIplServer) {
                    try {
                        String cmdline = "ssh ipl-host.example ./load_ipl_server.sh";
                        System.out.println(cmdline);
                        final Process p = Runtime.getRuntime().exec(cmdline);
                        // Echoes the command's standard output and then its standard error to
                        // System.out from one thread, so error lines appear only after the output
                        // ends.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BufferedReader buffrdr = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                    String data;
                                    while ((data = buffrdr.readLine()) != null) {
                                        System.out.println(data);
                                    }
                                    buffrdr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                                    while ((data = buffrdr.readLine()) != null) {
                                        System.out.println(data);
                                    }

                                } catch (IOException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }).start();
                        // Blocks the caller until the remote command exits. An interrupt or launch
                        // failure is logged, and configuration continues.
                        p.waitFor();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(PfConfigService.class.getName()).
                                log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        Logger.getLogger(PfConfigService.class.getName()).
                                log(Level.SEVERE, null, ex);
                    }
                }

            default:
                break;
        }

        // System.setProperty rejects null, so poolName, serverPort and serverAdress must be
        // non-null by this point. GRAAL and SERIALIZED rely on values set before the call.
        System.setProperty("ibis.pool.name", poolName);
        System.setProperty("ibis.server.port", serverPort);
        System.setProperty("ibis.server.address", serverAdress);
    }

    @Override
    public String toString() {
        // Reads the system properties, so it shows the values last published by loadConfig even if
        // the fields changed since.
        return "___PfConfig: "
                + System.getProperty("ibis.server.address")
                + ":"
                + System.getProperty("ibis.server.port")
                + "/"
                + System.getProperty("ibis.pool.name")
                + "___";
    }
}
