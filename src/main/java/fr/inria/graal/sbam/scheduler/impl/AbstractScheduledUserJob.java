/*
 * User job that runs inside a pilot job: it takes its owner scheduler from that pilot job and
 * snapshots its own fields into ScheduledUserJobInfos.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.sbam.scheduler.api.IPilotJob;
import fr.inria.graal.sbam.scheduler.api.IScheduledUserJob;
import fr.inria.graal.sbam.scheduler.api.IScheduledUserJobInfos;

public abstract class AbstractScheduledUserJob extends AbstractJob implements IScheduledUserJob {

    private final transient IPilotJob pilotJob;

    public IPilotJob getPilotJob() {

        return pilotJob;

    }

    public AbstractScheduledUserJob(IPilotJob pilotJob, int nbNodes, int nbCpus, int nbCores, String requestedWalltime) {
        // pilotJob must not be null, because its owner is read before the field is assigned.
        super(pilotJob.getOwner(), nbNodes, nbCpus, nbCores, requestedWalltime);
        this.pilotJob = pilotJob;
    }

    @Override
    public IScheduledUserJobInfos getScheduledUserJobInfos() {
        return new ScheduledUserJobInfos(id, start, end, state, resources, this);
    }
}
