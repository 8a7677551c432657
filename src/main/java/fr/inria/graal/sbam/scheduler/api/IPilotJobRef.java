/*
 * A marker type for pilot job references; it adds no methods to IJobRef.
 */
package fr.inria.graal.sbam.scheduler.api;

import java.io.Serializable;

public interface IPilotJobRef extends Serializable, IJobRef {
}
