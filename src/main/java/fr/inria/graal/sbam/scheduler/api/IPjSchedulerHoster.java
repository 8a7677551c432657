/*
 * Implemented by hosts of a pilot job scheduler; isPjSchedulerHoster reports whether one is
 * hosted.
 */
package fr.inria.graal.sbam.scheduler.api;

public interface IPjSchedulerHoster {
    public IPilotJobScheduler getPilotJobScheduler();
    public Boolean isPjSchedulerHoster();
}
