/*
 * A user job scheduled onto a pilot job; it exposes its infos and that pilot job, and can be
 * submitted.
 */
package fr.inria.graal.sbam.scheduler.api;

public interface IScheduledUserJob extends IScheduledUserJobRef {

    public IScheduledUserJobInfos getScheduledUserJobInfos();
    public IPilotJob getPilotJob();

    public void submit();
}
