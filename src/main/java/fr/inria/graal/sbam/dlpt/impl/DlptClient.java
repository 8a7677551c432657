/*
 * Client agent hosted on a peer and targeting INode agents. It marks itself initialized on
 * creation and forwards the client calls to a DelegatedDlptClient that wraps this same agent.
 */
package fr.inria.graal.sbam.dlpt.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalAgent;
import fr.inria.graal.sbam.dlpt.api.IClient;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.messages.InsertionQuery;
import fr.inria.graal.sbam.scheduler.api.IPilotJobRef;

import java.io.Serializable;
import java.util.List;

public class DlptClient extends AbstractLocalAgent<INode> implements IClient {

    private final DelegatedDlptClient delegatedDlptClient;

    public DlptClient(IPeer host) {
        super(host, INode.class);
        // Set before the delegate is built, so the delegate only ever sees an initialized agent.
        setInitialized();
        delegatedDlptClient = new DelegatedDlptClient(this);
    }

    /**
     * Stops the whole hosting peer, not just this agent.
     */
    public void stop() {
        ((IPeer) host).stop();
    }

    public <R extends Serializable> Integer putResourcesSeq(R r, String s) {
        return delegatedDlptClient.putResourcesSeq(r, s);
    }

    public InsertionQuery putResources(Serializable r, String s) {
        return delegatedDlptClient.putResources(r, s);
    }

    @SuppressWarnings("unchecked")
    public List<IPilotJobRef> getResources(String s) {
        return delegatedDlptClient.getResources(s);
    }
}
