/*
 * Pilot job that submits nothing. It picks a random known site from the configuration service and
 * takes that site's services. It sets start to the current time, end to start plus the walltime in
 * milliseconds, and id to the site name followed by a random integer.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.services.G5KFakeConfigurationService;
import fr.inria.graal.sbam.core.services.RNGService;
import fr.inria.graal.sbam.scheduler.api.IPilotJobScheduler;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DemoPilotJob extends AbstractPilotJob {

    private transient String site;

    public DemoPilotJob(IPilotJobScheduler owner, int nbResources, String requestedWalltime) {
        // Fixes one node and one cpu; nbResources becomes the core count.
        super(owner, 1, 1, nbResources, requestedWalltime);

        // The owner's host must be an IPeer, or this cast throws ClassCastException.
        IPeer localPeer = (IPeer) owner.getHost();
        site = RNGService.getInstance().getRandomOneFromSet(
                G5KFakeConfigurationService.getInstance(localPeer).getKnowSites().keySet()
        );

        System.out.println("Submitting to " + site + "...");

        services = G5KFakeConfigurationService.getInstance(localPeer).getKnowSites().get(site);
        start = new Date().getTime();
        // Example: start 1000000 ms and a 1800-second walltime give end 2800000.
        end = start + AbstractScheduler.computeDurationFromRequestedWalltime(requestedWalltime);
        id = site + RNGService.getInstance().getRandomInt(100, 1000);


    }

    @Override
    public void submit() {
        Logger.getLogger(DemoPilotJob.class.getName()).log(Level.INFO, "Submitting a DemoPilotJob so... do nothing.");
    }

    @Override
    public List<String> getServices() {
        // Reads the service configuration map for the site, not the services field that the
        // constructor filled from the known-sites map.
        return G5KFakeConfigurationService.getInstance((IPeer) owner.getHost()).getG5kServiceConf().get(site);
    }
}
