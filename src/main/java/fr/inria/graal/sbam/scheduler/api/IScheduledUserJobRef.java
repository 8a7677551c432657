/*
 * A marker type for scheduled user job references; it adds nothing to IJobRef.
 */
package fr.inria.graal.sbam.scheduler.api;

public interface IScheduledUserJobRef extends IJobRef {
}
