/*
 * OAR pilot job bound to one site. The site's REST client comes from the configuration service,
 * and its services come from the site's entry in the service map. Each refresh rewrites id as
 * site/OAR job id.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.services.G5KFakeConfigurationService;
import fr.inria.graal.sbam.scheduler.api.IPilotJobScheduler;

import java.util.List;

public class G5kPilotJob extends OarPilotJob {

    private transient String site;

    public G5kPilotJob(IPilotJobScheduler owner, int nbNodes, int nbCpus, int nbCores, String requestedWalltime, String site) {
        super(owner, nbNodes, nbCpus, nbCores, requestedWalltime, G5KFakeConfigurationService.getInstance((IPeer) owner.getHost()).getG5kRestClients(site));
        this.site = site;
    }

    @Override
    public List<String> getServices() {
        return G5KFakeConfigurationService.getInstance((IPeer) owner.getHost()).getG5kServiceConf().get(site);
    }

    @Override
    protected void updateJobInfos() {
        super.updateJobInfos();
        // Runs after the shared refresh has set id to the bare OAR job id, so this prefixed form
        // is the one kept. Example: site "s" and job id 42 give "s/42".
        id = site + "/" + oarContainerJob.getJobId();
    }
}
