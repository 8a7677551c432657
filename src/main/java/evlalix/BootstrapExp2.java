/*
 * Runs the bootstrap steps of parsing arguments, enabling local-message optimization and launching
 * the IPL server, but creates no peer. It then writes the platform configuration straight from the
 * PfConfigService singleton to tmp/pf_config.xml, relative to the working directory.
 */
package evlalix;

import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.PfConfigService;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bootstrap of the P2P system.
 */
public class BootstrapExp2 {

	/**
	 * @param args command line arguments
	 * @see AbstractBootstrap
	 */
	public static void main(String[] args) {
		bootstrapExp(args);
		serializeConfig();
	}

	/**
	 * @param args command line arguments
	 * @see AbstractBootstrap
	 */
	public static void bootstrapExp(String[] args) {
		System.out.println("Parsing configuration from args...");
		AbstractBootstrap.parseConfiguration(args);
		PfConfigService.getInstance().optimizeLocalMessages = true;
		System.out.println("done.");
		System.out.println("Launching IPL server...");
		AbstractBootstrap.loadIplServer();
		System.out.println("done.");
	}
	
	
	public static void serializeConfig() {
		
		System.out.println("Serializing config...");
        try {
            // tmp is created when absent so the configuration file below has a parent directory to
            // be written into.
            if (!new File("tmp").exists()) {
                new File("tmp").mkdir();
            }
            String tmpPfFileName = "tmp/pf_config.xml";
            PfConfigService.getInstance().serialize(new File(tmpPfFileName));
        } catch (IOException ex) {
            // A write failure is logged under AbstractLocalPeer's logger, and the method still
            // prints done afterwards.
            Logger.getLogger(AbstractLocalPeer.class.getName()).log(Level.SEVERE, null, ex);
        }

        System.out.println("done.");

	}
	
}
