/*
 * Implements the client calls for an agent given at construction. Each call builds a query from
 * that agent and its mesh access and sends it through the agent. The blocking variants then wait
 * on the agent for the matching response. DlptClient passes itself as that agent.
 */
package fr.inria.graal.sbam.dlpt.impl;

import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.impl.AbstractLocalAgent;
import fr.inria.graal.sbam.dlpt.api.IClient;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.messages.InsertionQuery;
import fr.inria.graal.sbam.dlpt.messages.RetrieveQueryAbstract;
import fr.inria.graal.sbam.dlpt.messages.RetrieveQueryOptim;
import fr.inria.graal.sbam.scheduler.api.IPilotJobRef;

import java.io.Serializable;
import java.util.List;

public class DelegatedDlptClient implements IClient {

    AbstractLocalAgent<INode> delegater;

    public DelegatedDlptClient(AbstractLocalAgent<INode> delegater) {
        this.delegater = delegater;
    }

    public InsertionQuery putResources(Serializable r, String s) {
        // Returns right after sending; the caller gets the query object and no waiting is done
        // here.
        InsertionQuery q = new InsertionQuery(delegater, delegater.setAndGetMeshAccess(), r, s);
        delegater.sendAgentMessage(q);
        return q;
    }

    public <R extends Serializable> Integer putResourcesSeq(R r, String s) {
        InsertionQuery q = new InsertionQuery(delegater, delegater.setAndGetMeshAccess(), r, s);
        delegater.sendAgentMessage(q, true);
        // Blocks until the response for q arrives and casts it to Integer.
        return (Integer)delegater.waitAndGetAgentMessageResponse(q).getResponse();
    }

    @SuppressWarnings("unchecked")
    public List<IPilotJobRef> getResources(String s) {
        RetrieveQueryAbstract q = new RetrieveQueryOptim(delegater, delegater.setAndGetMeshAccess(), s);
        delegater.sendAgentMessage(q, true);

        // The response is cast to a raw List and returned without element checks.
        return (List) delegater.waitAndGetAgentMessageResponse(q).getResponse();
    }

    public IPeerRef getHost() {
        return delegater.getHost();
    }
}
