/*
 * Local agent that acts as a DLPT client by forwarding resource insertion and lookup to a
 * DelegatedDlptClient. It also provides a helper that turns an OAR walltime string into
 * milliseconds.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.oarrestclient.AbstractOarJob;
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalAgent;
import fr.inria.graal.sbam.dlpt.api.IClient;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.impl.DelegatedDlptClient;
import fr.inria.graal.sbam.dlpt.messages.InsertionQuery;
import fr.inria.graal.sbam.scheduler.api.IPilotJobRef;

import java.io.Serializable;
import java.util.List;

public abstract class AbstractScheduler extends AbstractLocalAgent<INode> implements IClient {

    private final DelegatedDlptClient delegatedDlptClient;

    public AbstractScheduler(IPeer host) {
        super(host, INode.class);
        setInitialized();
        // The delegated client receives this agent, which was marked initialized on the line
        // before.
        delegatedDlptClient = new DelegatedDlptClient(this);
    }

    public static int computeDurationFromRequestedWalltime(String oarwt) {
        // The OAR helper returns seconds; multiplying by 1000 gives milliseconds, matching the
        // Date-based times the jobs use. Example: a 1800-second walltime gives 1800000.
        return AbstractOarJob.walltime2DurationInSeconds(oarwt) * 1000; // renvoie en ms
    }

    @Override
    public <R extends Serializable> Integer putResourcesSeq(R r, String s) {
        return delegatedDlptClient.putResourcesSeq(r, s);
    }

    @Override
    public InsertionQuery putResources(Serializable r, String s) {
        return delegatedDlptClient.putResources(r, s);
    }

    @Override
    public List<IPilotJobRef> getResources(String s) {
        // Returns the pilot job refs published under key s; PilotJobScheduler publishes each pilot
        // job under each of its service names.
        return delegatedDlptClient.getResources(s);
    }
}
