/*
 * Starts an experiment node from command-line arguments and then saves the resulting platform
 * configuration. bootstrapExp parses the arguments, turns on fast local messaging, and launches
 * the IPL server. serializeConfig then writes the shared PfConfigService singleton to
 * tmp/pf_config.xml, so the saved file reflects the forced flag.
 */
package fr.inria.graal.sbam.experiments;

import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.PfConfigService;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootstrapExp {

    static final transient Logger logger = LoggerFactory.getLogger(BootstrapExp.class);

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // The configuration is serialized only after bootstrapping, so the file records the parsed
        // values together with the local-messaging flag.
        bootstrapExp(args);
        serializeConfig();
    }

    public static void bootstrapExp(String[] args) {
        logger.info("Parsing configuration from args...");

        AbstractBootstrap.parseConfiguration(args);
        // switch on fast local messaging
        PfConfigService.getInstance().optimizeLocalMessages = true;

        logger.info("done.");

        logger.info("Launching IPL server...");
        AbstractBootstrap.loadIplServer();

        logger.info("done.");
    }

    public static void serializeConfig() {
        logger.info("Serializing config...");

        try {
            // save the platform configuration under tmp/
            if (!new File("tmp").exists()) {
                // The return value of mkdir is ignored; if the directory still does not exist,
                // serialize fails and the IOException is logged below.
                new File("tmp").mkdir();
            }
            String tmpPfFileName = "tmp/pf_config.xml";
            PfConfigService.getInstance().serialize(new File(tmpPfFileName));
        } catch (IOException ex) {
            // The failure is logged through java.util.logging under AbstractLocalPeer's name and
            // does not propagate, so main still completes.
            java.util.logging.Logger.getLogger(AbstractLocalPeer.class.getName()).log(Level.SEVERE, null, ex);
        }
        logger.info("done.");
    }
}
