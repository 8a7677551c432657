/*
 * A peer message that also names the agent it is meant for; that receiver agent can be replaced
 * before forwarding.
 */
package fr.inria.graal.sbam.core.api;

public interface IAgentMessage extends IPeerMessage {

    public IAgentRef getReceiverAgent();

    public void setReceiverAgent(IAgentRef receiverAgent);
}
