/*
 * Agent message that, when processed, fills its services list from InsertionFlooderService's
 * getRandomServices with the carried n, deep and wide. Callers read the list through getServices
 * once processing is done. Before processing, getServices returns null.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.impl.AbstractAgentMessage;
import fr.inria.graal.sbam.core.services.InsertionFlooderService;

import java.util.List;

public class GetListOfServices extends AbstractAgentMessage {

	protected int deep;
	protected int wide;
	protected int n;
	private List<String> services;
	
	/**
	 * 
	 * @param senderAgent
	 * @param receiverAgent
	 * @param n
	 */
	public GetListOfServices(IAgentRef senderAgent, IAgentRef receiverAgent, int n, int deep, int wide) {
		super(senderAgent, receiverAgent);
		this.deep = deep;
		this.wide = wide;
		this.n = n;
	}
	
	public List<String> getServices() {
		return services;
	}

	@Override
	public void processMessage() {
		super.processMessage();
		services = InsertionFlooderService.getInstance().getRandomServices(n, deep, wide);
	}

}
