/*
 * A pilot job that exposes its services and infos, can be submitted, and accepts scheduled user
 * jobs.
 */
package fr.inria.graal.sbam.scheduler.api;

import java.util.List;

public interface IPilotJob extends IPilotJobRef {
    public List<String> getServices();

    public IPilotJobInfos getPilotJobInfos();

    public void submit();

    public void addScheduledUserJob(IScheduledUserJob scheduledUserJob);
}
