package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.impl.AbstractAgentMessage;
import fr.inria.graal.sbam.core.services.RNGService;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Samples up to n lines at random from serviceFilename. deep and wide are accepted but ignored.
 */
public class GetListOfServicesFromFile extends AbstractAgentMessage {

    protected int n;
    private List<String> services;
    private String serviceFilename;

    /**
     * 
     * @param senderAgent
     * @param receiverAgent
     * @param n 
     */
    public GetListOfServicesFromFile(IAgentRef senderAgent, IAgentRef receiverAgent, int n, int deep, int wide, String serviceFilename) {
        super(senderAgent, receiverAgent);
        this.n = n;
        this.serviceFilename = serviceFilename;
    }

    public List<String> getServices() {
        return services;
    }

    @Override
    public void processMessage() {
        super.processMessage();

        // The list is created before the file is opened, so after any error the caller gets a
        // possibly empty list and never null.
        services = new ArrayList<String>();
        FileInputStream fstream;
        try {
            fstream = new FileInputStream(serviceFilename);
            // Get the object of DataInputStream
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            //Read File Line By Line
            while ((strLine = br.readLine()) != null && services.size() < n) {
                // We want n services over 1.005M so the probability to get each service is :
            	// ps = (n * 4 / 1005000) 
                if (RNGService.getInstance().getRandomDouble(0, 1) > 1 - (n * 4.0) / 1005000.) {
                    // Each line is kept with probability 4n/1005000. For example, n=1000 gives
                    // about 0.004, which is roughly 4n expected picks over 1005000 lines. Once n
                    // exceeds 251250 every line is kept.
                    services.add(strLine);
                }
            }
            //Close the input stream
            in.close();
        } //Catch exception if any
        catch (Exception e) {
            // Any error, including a missing file, only prints to stderr. Lines read so far are
            // kept.
            System.err.println("Error: " + e.getMessage());
        }
    } // processMessage()
} // GetListOfServicesFromFile
