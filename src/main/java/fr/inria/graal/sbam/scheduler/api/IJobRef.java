/*
 * A serializable job handle, identified by UUID, that names its owning scheduler and gives a proxy
 * to it from a local peer.
 */
package fr.inria.graal.sbam.scheduler.api;

import fr.inria.graal.sbam.core.api.IPeer;

import java.io.Serializable;
import java.util.UUID;

public interface IJobRef extends Serializable {
    public IPilotJobSchedulerRef getOwner();

    public IPilotJobScheduler getProxyToOwner(IPeer localPeer);
    public UUID getUuid();

}
