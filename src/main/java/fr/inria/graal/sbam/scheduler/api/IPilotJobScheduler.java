package fr.inria.graal.sbam.scheduler.api;

import java.util.UUID;

/**
 * Scheduler that submits pilot jobs and places user jobs into a given pilot job.
 */
public interface IPilotJobScheduler extends IPilotJobSchedulerRef {

    public void submitPilotJob(int nbNodes, String services);

    public void submitScheduledUserJob(Integer duration, Integer nbNodes,
            Integer weight, String rootServiceBusinessKey, 
            String services,
            IPilotJobRef pilotJobRef);

    public IPilotJobInfos getPilotJobInfos(UUID puuid);
}
