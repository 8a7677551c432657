/*
 * Job infos for a pilot job, adding its reference, its scheduled user jobs' infos, and the surface
 * available from a start time.
 */
package fr.inria.graal.sbam.scheduler.api;

import java.util.List;

public interface IPilotJobInfos extends IJobInfos {

    public IPilotJobRef getPilotJobRef();

    public List<IScheduledUserJobInfos> getScheduledUserJobInfos();

    public long getAvailableSurface(long start);
}
