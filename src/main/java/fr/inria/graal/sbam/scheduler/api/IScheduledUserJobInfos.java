/*
 * Job infos for a scheduled user job, adding a reference back to it.
 */
package fr.inria.graal.sbam.scheduler.api;

public interface IScheduledUserJobInfos extends IJobInfos {

    public IScheduledUserJobRef getScheduledUserJobRef();
}
