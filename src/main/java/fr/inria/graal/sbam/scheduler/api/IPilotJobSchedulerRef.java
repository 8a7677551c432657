/*
 * A reference to a pilot job scheduler that exposes only its hosting peer.
 */
package fr.inria.graal.sbam.scheduler.api;

import fr.inria.graal.sbam.core.api.IPeerRef;

public interface IPilotJobSchedulerRef {
    public IPeerRef getHost();
}
