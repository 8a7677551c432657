/*
 * Builds lists of service names and submits each one for insertion into the overlay. Names come
 * from a fixed list of twenty-five BLAS routine names, from a random subset of a list, or from
 * random words drawn through the shared RNGService stream. flood then sends one InsertionQuery per
 * name, through a fresh LocalAgent, to a random node hosted by the local peer.
 */
package fr.inria.graal.sbam.core.services;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.LocalAgent;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.messages.InsertionQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsertionFlooderService {

    private static InsertionFlooderService INSTANCE = null;
    /**
     * Counts submission attempts in flood. It is incremented before the query is built, so sends
     * that later fail are counted too.
     */
    public volatile int nbSubmit = 0;
    public volatile int nbInsert = 0;

    private InsertionFlooderService() {
    }

    public static final synchronized InsertionFlooderService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InsertionFlooderService();
        }
        return INSTANCE;
    }

    /**
     * Handles names in list order. A failure for one name is logged at SEVERE and the loop moves
     * on, and the list passed in is returned as is, whether or not every query was sent.
     */
    public List<String> flood(IPeer localPeer, List<String> services) {
        for (String s : services) {
            try {
                FactoryPeer.createProxyPeerFromIPeerRef(localPeer.getRandomPeer(FactoryPeer.PEERGROUP.NODEHOSTER), localPeer);
                // localPeer must also be an INodeHoster; otherwise the cast fails and the generic
                // catch logs it.
                INode randomNode = ((INodeHoster) localPeer).getRandomLocalNode();

                Logger.getLogger(InsertionFlooderService.class.getName()).log(Level.INFO, "Submitting #" + nbSubmit++
                        + " Service to be inserted : " + s + " by " + randomNode);

                LocalAgent la = new LocalAgent(localPeer);
                InsertionQuery q = new InsertionQuery(la, randomNode, "anySerializableResource", s);
                la.sendAgentMessage(q);
                // Spaces submissions by at least 10 ms; an interrupt only cuts this pause short
                // and is logged.
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Logger.getLogger(InsertionFlooderService.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Exception e) {
                Logger.getLogger(InsertionFlooderService.class.getName()).log(Level.SEVERE, "", e);
            }
        }
        return services;
    }

    public List<String> floodBlas(IPeer localPeer) {
        return flood(localPeer, getBlasServices());
    }

    public List<String> floodRandom(IPeer localPeer, Integer nbServices) {
        return flood(localPeer, getRandomServices(nbServices));
    }

    public List<String> floodRandom(IPeer localPeer) {
        return floodRandom(localPeer, 1);
    }

    /**
     * Returns the input list itself when it has at most subServicesSize entries. Otherwise it
     * sweeps the list, keeping each element with probability subServicesSize/size, until exactly
     * that many are held; taking 5 of 25 gives each element a 0.2 chance per sweep. A later sweep
     * can pick an element again, so duplicates are possible.
     */
    public List<String> getRandomSubSetServices(List<String> services, Integer subServicesSize) {

        if (services.size() <= subServicesSize) {
            return services;
        }
        List<String> subServices = new ArrayList<String>(subServicesSize);
        while (subServices.size() < subServicesSize) {
            for (String s : services) {
                if (RNGService.getInstance().getRandomDouble(0, 1) > 1
                        - new Double(subServicesSize).doubleValue() / services.size()) {
                    subServices.add(s);
                    if (subServices.size() == subServicesSize) {
                        break;
                    }
                }
            }
        }
        return subServices;
    }

    public List<String> getSubSetBlasServices() {
        List<String> services = new ArrayList<String>();
        for (String s : getBlasServices()) {
            // Keeps each name with probability 0.15, about four of the 25; the result may be
            // empty.
            if (RNGService.getInstance().getRandomDouble(0, 1) > 0.85) {
                services.add(s);
            }
        }
        return services;
    }

    public List<String> getBlasServices() {
        List<String> services = new ArrayList<String>();
        // Level 1
        services.add("SROTG");
        services.add("DROTG");
        services.add("SROTMG");
        services.add("DROTMG");

        services.add("SROT");
        services.add("DROT");

        services.add("SROTM");
        services.add("DROTM");

        services.add("SSWAP");
        services.add("DSWAP");
        services.add("CSWAP");
        services.add("ZSWAP");

        services.add("SSCAL");
        services.add("DSCAL");
        services.add("CSCAL");
        services.add("ZSCAL");
        services.add("CSSCAL");
        services.add("ZDSCAL");

        services.add("SCOPY");
        services.add("DCOPY");
        services.add("CCOPY");
        services.add("ZCOPY");

        services.add("SAXPY");
        services.add("DAXPY");
        services.add("CAXPY");

        return services;
    }

    public List<String> getRandomServices(Integer nbServices) {
        return getRandomServices(nbServices, 15, 4);
    }

    /**
     * Number of words of length 0 to deep over wide symbols, which is the sum of wide^i. For
     * example, deep 2 and wide 4 give 1 + 4 + 16 = 21.
     */
    public static long getCard(int deep, int wide) {
        long card = 0;
        for (int i = 0; i <= deep; i++) {
            card += Math.pow(wide, i);
        }
        return card;
    }

    /**
     * Each outer pass tries lengths 1 to deep in order and accepts length i with probability
     * wide^i/card, so long words dominate; with the defaults, length 15 has chance 0.75. A pass
     * that accepts no length, or produces a word already held, adds nothing, so passes repeat
     * until nbServices distinct words exist.
     */
    public List<String> getRandomServices(Integer nbServices, Integer maxWordSize, Integer alphabetSize) {
        List<String> services = new ArrayList<String>();
        int deep = maxWordSize;
        int wide = alphabetSize;
        long card = getCard(deep, wide);
        // card - 1 excludes the empty word. A request for more distinct words than exist is cut
        // down to half of card.
        if (nbServices > card - 1) {
            Logger.getLogger(InsertionFlooderService.class.getName()).log(Level.WARNING, "Too many different service names asked.");
            nbServices = (int) card / 2;
        }

        while (services.size() < nbServices) {
            for (int i = 1; i <= deep; i++) {
                double proba = Math.pow(wide, i) / card;
                if (RNGService.getInstance().getRandomDouble(0, 1) < proba) {
                    char[] chars = new char[i];
                    for (int j = 0; j < i; j++) {
                        // Draws uniform character codes from 65 to 65 + wide - 1, for example 65
                        // to 68 for wide 4.
                        chars[j] = (char) RNGService.getInstance().getRandomInt(65, 65 + wide);
                    }
                    String s = new String(chars);
                    if (!services.contains(s)) {
                        services.add(s);
                    }
                    break;
                }
            }
            if (services.size() % 1000 == 0) {
                System.out.println(services.size() + " ever generated.");
            }
        }

        return services;
    }

    public void writeState() {

        System.out.println(
                "InsertionFlooderService "
                + "nbSubmit: " + nbSubmit
                + ", nbInsert: " + nbInsert
                + "."
        );
    }

}
