/*
 * Peer message carrying a pilot job UUID. On the receiving peer it asks the local pilot job
 * scheduler for that job's infos and stores them as the response.
 */
package fr.inria.graal.sbam.scheduler.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.scheduler.api.IPjSchedulerHoster;

import java.util.UUID;

public class GetPjInfosMessage extends AbstractPeerMessage implements
		IPeerMessage {

	/**
	 * Set at construction and read only in processMessage on the receiver.
	 */
	UUID uuid;

	public GetPjInfosMessage(UUID uuid) {
		this.uuid = uuid;
	}

	@Override
	public void preprocess() {
	}

	@Override
	public void processMessage() {
		response = ((IPjSchedulerHoster) localPeer).getPilotJobScheduler()
				.getPilotJobInfos(uuid);
	}

}
