/*
 * Peer message that copies the receiving peer's pilot services into its response. The local peer
 * is cast to INodeHoster, so any other peer type throws ClassCastException.
 */
package fr.inria.graal.sbam.scheduler.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;

public class GetPilotServicesMessage extends AbstractPeerMessage implements
		IPeerMessage {

	public GetPilotServicesMessage() {
		super();
	}

	@Override
	public void preprocess() {
	}

	@Override
	public void processMessage() {
		response = ((INodeHoster) localPeer).getPilotServices();

	}

}
