/*
 * Contract for an agent that reaches the rest of the mesh through another agent, exchanges
 * messages routed by peers, reports initialization and can be shut down.
 */
package fr.inria.graal.sbam.core.api;

public interface IAgent extends IAgentRef {

    public IAgent getMeshAccess();

    /**
     * The local implementation connects to the mesh first when no access is held yet, unlike
     * getMeshAccess.
     */
    public IAgent setAndGetMeshAccess();

    public void sendAgentMessage(IAgentMessage m, boolean needTowaitAResponse);

    public void sendAgentMessage(IAgentMessage m);

    public <M extends IAgentMessage> M waitAndGetAgentMessageResponse(M message);

    public void forwardAgentMessage(IAgentMessage m, IAgentRef to);

    public boolean exists();

    public boolean isInitailized();

    public void setInitialized();

    public void kill();
}
