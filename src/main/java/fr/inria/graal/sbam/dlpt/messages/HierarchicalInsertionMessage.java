package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgent;
import fr.inria.graal.sbam.core.api.IAgentMessage;
import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.impl.AbstractAgentMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Inserts services as a tree. The receiver inserts one service of each chunk itself and hands the
 * rest of that chunk to the node the insertion reached, then waits for every delegated subtree.
 */
public class HierarchicalInsertionMessage extends AbstractAgentMessage {

	private final List<String> services;
	/**
	 * The list is split into groups of wide=2.
	 */
	private final transient int wide = 2;

	/**
	 * @param senderAgent
	 * @param receiverAgent
	 * @param services
	 */
	public HierarchicalInsertionMessage(IAgentRef senderAgent, IAgentRef receiverAgent, List<String> services) {
		super(senderAgent, receiverAgent);
		// A copy: processing empties it, and a message processed on its own peer is not copied by
		// the transport, so the caller's list would be emptied too.
		this.services = new ArrayList<String>(services);
	}

	@Override
	public void processMessage() {
		super.processMessage();
		SplitIterator splitIterator = new SplitIterator(services, wide);
		List<IAgentMessage> whatWeAreWaitingFor = new ArrayList<IAgentMessage>();
		while(splitIterator.hasNext()) {
			List<String> newList = new ArrayList<String>(splitIterator.next());
			// The chunk is removed from the iterator after being copied, so newList must be a copy
			// and not a view.
			splitIterator.remove();
			String pop = newList.remove(0);

			// put the first one
			InsertionQuery q = new InsertionQuery(receiverAgent, receiverAgent, "anySerializableResource", pop);
			((IAgent)receiverAgent).sendAgentMessage(q, true);
			// The ack is needed before delegating, because its receiver is the node where the next
			// subtree starts.
			IAgentMessage ackQ = ((IAgent)receiverAgent).waitAndGetAgentMessageResponse(q);

			// put the others if there are others to put
			if (newList.size() > 0) {
				HierarchicalInsertionMessage h = new HierarchicalInsertionMessage(receiverAgent, ((AbstractAgentMessage) ackQ).getReceiverAgent(), newList);
				whatWeAreWaitingFor.add(h);
				((IAgent)receiverAgent).sendAgentMessage(h, true);
			}
		}
		// wait for the ack from the agents
		for (IAgentMessage h : whatWeAreWaitingFor) {
				 ((IAgent)receiverAgent).waitAndGetAgentMessageResponse(h) ;
		}
	}
}
