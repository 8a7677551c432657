/*
 * Implemented by hosts of a user job scheduler; isUjSchedulerHoster reports whether one is hosted.
 */
package fr.inria.graal.sbam.scheduler.api;

public interface IUjSchedulerHoster {
    public IUserJobScheduler getUserJobScheduler();
    public Boolean isUjSchedulerHoster();
}
