/*
 * Pilot job base that keeps the user jobs scheduled into it and packs its current fields, together
 * with those user jobs, into a PilotJobInfos snapshot.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.sbam.scheduler.api.IPilotJob;
import fr.inria.graal.sbam.scheduler.api.IPilotJobInfos;
import fr.inria.graal.sbam.scheduler.api.IPilotJobScheduler;
import fr.inria.graal.sbam.scheduler.api.IScheduledUserJob;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPilotJob extends AbstractJob implements IPilotJob {

    /**
     * Not set here; subclasses such as DemoPilotJob assign it.
     */
    protected transient List<String> services;
    protected transient List<IScheduledUserJob> scheduledUserJobs;

    public AbstractPilotJob(IPilotJobScheduler owner, int nbNodes, int nbCpus, int nbCores, String requestedWalltime) {
        super(owner, nbNodes, nbCpus, nbCores, requestedWalltime);

        scheduledUserJobs = new ArrayList<>();
    }

    @Override
    public void addScheduledUserJob(IScheduledUserJob suj) {
        scheduledUserJobs.add(suj);
    }

    @Override
    public IPilotJobInfos getPilotJobInfos() {
        // Passes the live resource list and user job list; PilotJobInfos asks each user job for
        // its own infos while it is being built.
        return new PilotJobInfos(id, start, end, state, resources, this, scheduledUserJobs);
    }
}
