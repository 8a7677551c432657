/*
 * Bootstraps a process by parsing command-line arguments into the shared PfConfigService
 * singleton, turning on local-message optimization, launching the IPL server, and then writing the
 * configuration to tmp/pf_config.xml. main runs these steps in that order, so the configuration is
 * serialized only after the server has been loaded.
 */
package alterex;

import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.PfConfigService;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootstrapExp {

    final static transient Logger logger = LoggerFactory
            .getLogger(BootstrapExp.class);

    public static void main(String[] args) {

        bootstrapExp(args);
	serializeConfig();
    }

    public static void bootstrapExp(String[] args) {
	// load the config
	logger.info("Parsing configuration from args...");
	AbstractBootstrap.parseConfiguration(args);
	PfConfigService.getInstance().optimizeLocalMessages = true;
	logger.info("done.");
	// load ipl server
	logger.info("Launching IPL server...");
	AbstractBootstrap.loadIplServer();
	logger.info("done.");
    }

    public static void serializeConfig() {
	// serialize config for later usage
	logger.info("Serializing config...");

	try {
	    // create tmp directory if necessary
	    if (!new File("tmp").exists())
		new File("tmp").mkdir();

	    // serialize former pf config for later usage
	    String tmpPfFileName = "tmp/pf_config.xml";
	    PfConfigService.getInstance().serialize(new File(tmpPfFileName));
	} catch (IOException ex) {
	    // A failure is logged through java.util.logging under AbstractLocalPeer's logger name
	    // rather than this class's slf4j logger, and "done." is still logged afterwards.
	    java.util.logging.Logger.getLogger(AbstractLocalPeer.class.getName()).log(
		    Level.SEVERE, null, ex);
	}

	logger.info("done.");
    }

}
