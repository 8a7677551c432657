/*
 * Submits pilot jobs and user jobs placed on a given pilot job, and looks up pilot job infos by
 * UUID.
 */
package fr.inria.graal.sbam.scheduler.api;

import java.util.UUID;

public interface IPilotJobScheduler extends IPilotJobSchedulerRef {

    public void submitPilotJob(int nbNodes, String reqWalltime);

    public void submitScheduledUserJob(Integer nbNodes, Integer nbCpus,
            Integer nbCores, String reqWalltime,
            String cmdLine,
            IPilotJobRef pilotJobRef);

    public IPilotJobInfos getPilotJobInfos(UUID puuid);
}
