/*
 * Holds a fixed site-to-services table and a random subset of known sites for each peer. The table
 * is owned by one hosting peer. The constructor picks the role: with no local peer, or when the
 * peer elected as "g5kConfHoster" is the local one, it builds the table and draws known sites
 * itself; otherwise it asks the hoster's proxy for both. A REST client per site is built locally
 * in every case. XStream skips the transient role and proxy fields when serialize writes the XML,
 * and loadConfig copies the three maps back from such a file.
 */
package fr.inria.graal.sbam.core.services;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.inria.graal.oarrestclient.OarRestClient;
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.ElectionSbamException;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.ProxyPeer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class G5KFakeConfigurationService {

    private static G5KFakeConfigurationService INSTANCE = null;
    /**
     * Maps each site name from getSiteNames to its list of service names.
     */
    private Map<String, List<String>> g5kServiceConf;
    private Map<String, OarRestClient> g5kRestClients;
    private Map<String, List<String>> knowSites;
    private transient boolean isServer;
    private transient ProxyPeer g5kConfHoster;

    private G5KFakeConfigurationService(IPeer localPeer) {
        // Check whether local peer is g5kConfHoster
        if (localPeer == null) {
            isServer = true;
        } else {
            try {
                // Turns the special peer's reference into a proxy. Comparing its reference with
                // the local one tells whether this peer is itself the hoster.
                g5kConfHoster = ProxyPeer.class.cast(FactoryPeer.createProxyPeerFromIPeerRef(localPeer.getSpecialPeer("g5kConfHoster"), localPeer));
                isServer = g5kConfHoster.getReference().equals(localPeer.getReference());
            } catch (ElectionSbamException ex) {
                Logger.getLogger(G5KFakeConfigurationService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        initializeG5kRestClients();

        // The server builds the table before drawing known sites, because
        // getANewRandomListOfKnowSites reads g5kServiceConf.
        if (isServer) {
            initializeG5kServiceConf();
            knowSites = getANewRandomListOfKnowSites();
        } else {
            g5kServiceConf = g5kConfHoster.getG5kServiceConf();
            knowSites = g5kConfHoster.getANewRandomListOfKnowSites();
        }
    }

    /**
     * The first call fixes the role and the data, and the localPeer given on any later call is
     * ignored.
     */
    public static synchronized G5KFakeConfigurationService getInstance(IPeer localPeer) {
        if (INSTANCE == null) {
            INSTANCE = new G5KFakeConfigurationService(localPeer);
        }
        return INSTANCE;
    }

    public OarRestClient getG5kRestClients(String site) {
        return g5kRestClients.get(site);
    }

    /**
     * Compute a new random distribution for the global knowledge about sites.
     * 
     * @return The new knownSites 
     */
    public synchronized Map<String, List<String>> getANewRandomListOfKnowSites() {
        // Each pass gives every site its own draw and keeps the site when the draw exceeds 0.75.
        // Passes repeat while the map is empty, so the result holds at least one site, and the
        // table must not be empty. With uniform draws, each site is kept with chance 0.25, which
        // is about 2.5 of the ten sites per pass.
        Map<String, List<String>> newKnowSites = new HashMap<String, List<String>>();
        /// Needed to have at least one site
        while(newKnowSites.size() < 1) {
            for (String site : g5kServiceConf.keySet()) {
                double random = RNGService.getInstance().getRandomDouble(0, 1);
                
                if (random > 0.75) {
                    newKnowSites.put(site, g5kServiceConf.get(site));
                }
            }
        }

        return newKnowSites;
    }

    public Map<String, List<String>> getG5kServiceConf() {
        return g5kServiceConf;
    }

    /**
     * Inverts the table. For example, {S1:[a,b], S2:[a]} becomes {a:[S1,S2], b:[S1]}. The order of
     * sites inside each list follows HashMap iteration, so it is not fixed.
     */
    public Map<String, List<String>> getReverseG5kServiceConf() {
        HashMap<String, List<String>> rev = new HashMap<String, List<String>>();

        for (String site : g5kServiceConf.keySet()) {
            List<String> services = g5kServiceConf.get(site);
            for (String service : services) {
                if (!rev.containsKey(service)) {
                    rev.put(service, new ArrayList<String>());
                }
                rev.get(service).add(site);
            }
        }
        return rev;
    }

    public void printG5kConf() {
        System.out.println("*** Site/Services association... ***");
        Utils.dumpMap(g5kServiceConf);
        System.out.println("\n*** Service/Sites association... ***");
        Utils.dumpMap(getReverseG5kServiceConf());
    }

    public Map<String, List<String>> getKnowSites() {
        return knowSites;
    }

    /**
     * Replaces the whole known set with this one site. An undeclared site only logs a warning and
     * leaves knowSites unchanged.
     */
    public synchronized void knowThisUniqueSite(String site) {
        if (g5kServiceConf.containsKey(site)) {
            knowSites.clear();
            knowSites.put(site, g5kServiceConf.get(site));
        } else {
            Logger.getLogger(G5KFakeConfigurationService.class.getName()).log(Level.WARNING, "Trying to use site " + site + " that is not declared.");
        }
    }

    /**
     * Adds one declared site and keeps the others. Adding a site that is already known just puts
     * the same list again.
     */
    public synchronized void setThisSiteAsknow(String site) {
        if (g5kServiceConf.containsKey(site)) {
            knowSites.put(site, g5kServiceConf.get(site));
        } else {
            Logger.getLogger(G5KFakeConfigurationService.class.getName()).log(Level.WARNING, "Trying to use site " + site + " that is not declared.");
        }
    }

    /**
     * Fixed list of ten sites used by both initializers, so the REST clients and the service table
     * share the same keys.
     */
    private List<String> getSiteNames() {
        List<String> siteNames = new ArrayList<String>();
        siteNames.add("Bordeaux");
        siteNames.add("Grenoble");
        siteNames.add("Lille");
        siteNames.add("Luxembourg");
        siteNames.add("Lyon");
        siteNames.add("Nancy");
        siteNames.add("Orsay");
        siteNames.add("Rennes");
        siteNames.add("Sofia");
        siteNames.add("Toulouse");
        return siteNames;
    }

    private Map<String, List<String>> initializeG5kServiceConf() {
        List<String> siteNames = getSiteNames();
        g5kServiceConf = new HashMap<String, List<String>>();

        /// Service configuration is declared here.
        for (String site : siteNames) {
            // Calls getSubSetBlasServices once per site, so each site holds the list returned by
            // its own call.
            g5kServiceConf.put(site, InsertionFlooderService.getInstance().getSubSetBlasServices());
        }

        return g5kServiceConf;
    }

    private Map<String, OarRestClient> initializeG5kRestClients() {
        List<String> siteNames = getSiteNames();
        g5kRestClients = new HashMap<String, OarRestClient>();
        // Each site gets its own client instance, all built with the same fixed arguments.
        for (String site : siteNames) {
            OarRestClient cRest = new OarRestClient("vmoar", "kameleon", "PASSWORD_PLACEHOLDER");
            g5kRestClients.put(site, cRest);
        }
        return g5kRestClients;
    }

    /**
     * XStream writes this instance with its maps, leaving out the transient fields.
     */
    public void serialize(File f) throws IOException {
        try (FileWriter writer = new FileWriter(f)) {
            new XStream(new DomDriver()).toXML(this, writer);
        }
    }

    /**
     * Parses the file with XstreamAsService and copies only the three maps into this instance,
     * leaving the role and proxy as they are. An IOException is logged and leaves the current maps
     * unchanged.
     */
    public void loadConfig(File f) {
        try {
            System.out.println("Loading config from " + f.getCanonicalPath());
            G5KFakeConfigurationService p;
            try (FileReader reader = new FileReader(f)) {
                p = (G5KFakeConfigurationService) XstreamAsService.getInstance().fromXML(reader);
            }
            g5kServiceConf = p.g5kServiceConf;
            g5kRestClients = p.g5kRestClients;
            knowSites = p.knowSites;

        } catch (IOException ex) {
            Logger.getLogger(PfConfigService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
