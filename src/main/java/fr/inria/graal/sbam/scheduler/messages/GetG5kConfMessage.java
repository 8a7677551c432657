/*
 * Peer message whose processing sets its response to the service configuration from the
 * configuration service singleton, which is fetched with a null argument. Preprocessing does
 * nothing.
 */
package fr.inria.graal.sbam.scheduler.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.services.G5KFakeConfigurationService;

public class GetG5kConfMessage extends AbstractPeerMessage implements
		IPeerMessage {

	public GetG5kConfMessage() {
	}

	@Override
	public void preprocess() {
	}

	@Override
	public void processMessage() {
		response = G5KFakeConfigurationService.getInstance(null)
				.getG5kServiceConf();
	}

}
