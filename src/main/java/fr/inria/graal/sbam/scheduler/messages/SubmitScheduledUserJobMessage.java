/*
 * Peer message carrying a user job request: node, CPU and core counts, requested walltime, command
 * line and the target pilot job reference.
 */
package fr.inria.graal.sbam.scheduler.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.scheduler.api.IPilotJobRef;
import fr.inria.graal.sbam.scheduler.api.IPjSchedulerHoster;

public class SubmitScheduledUserJobMessage extends AbstractPeerMessage
		implements IPeerMessage {

	IPilotJobRef pilotJobRef;
	/**
	 * The constructor's int arguments are boxed into these Integer fields.
	 */
	Integer nbNodes;
	Integer nbCpus;
	Integer nbCores;
	String reqWalltime;
	String cmdLine;

	public SubmitScheduledUserJobMessage(int nbNodes, int nbCpus, int nbCores,
			String reqWalltime, String cmdLine, IPilotJobRef pilotJobRef) {
		super();
		this.pilotJobRef = pilotJobRef;
		this.nbNodes = nbNodes;
		this.nbCpus = nbCpus;
		this.nbCores = nbCores;
		this.reqWalltime = reqWalltime;
		this.cmdLine = cmdLine;

	}

	/**
	 * Runs on the receiving peer, which must implement IPjSchedulerHoster. The request fields are
	 * forwarded as they are to its pilot job scheduler, and nothing is assigned to response.
	 */
	@Override
	public void processMessage() {
		((IPjSchedulerHoster) localPeer).getPilotJobScheduler()
				.submitScheduledUserJob(nbNodes, nbCpus, nbCores, reqWalltime,
						cmdLine, pilotJobRef);
	}

	@Override
	public void preprocess() {
	}

}
