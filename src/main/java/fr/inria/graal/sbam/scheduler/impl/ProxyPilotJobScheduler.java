/*
 * Forwards pilot job scheduler calls, as messages through the local peer, to a scheduler on
 * another peer. getPilotJobInfos sends a GetPjInfosMessage and waits for the reply, which it
 * casts. submitScheduledUserJob sends a SubmitScheduledUserJobMessage without waiting. Submitting
 * pilot jobs and getting the DLPT entrance gate are not supported and throw.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.scheduler.api.IPilotJobInfos;
import fr.inria.graal.sbam.scheduler.api.IPilotJobRef;
import fr.inria.graal.sbam.scheduler.api.IPilotJobScheduler;
import fr.inria.graal.sbam.scheduler.messages.GetPjInfosMessage;
import fr.inria.graal.sbam.scheduler.messages.SubmitScheduledUserJobMessage;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProxyPilotJobScheduler implements IPilotJobScheduler {

    /**
     * The remote peer that every message is sent to; localPeer is the peer that sends them.
     */
    protected IPeerRef host;
    private IPeer localPeer;

    public ProxyPilotJobScheduler(IPeerRef host, IPeer localPeer) {
        this.host = host;
        this.localPeer = localPeer;
    }

    @Override
    public IPeerRef getHost() {
        return host;
    }

    @Override
    public void submitPilotJob(int nbResources, String reqWalltime) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public IPilotJobInfos getPilotJobInfos(UUID uuid) {

        try {
            // Waits for the reply; a reply that is not an IPilotJobInfos throws
            // ClassCastException, which the catch below also handles.
            return (IPilotJobInfos) localPeer.sendSyncMessage(host, new GetPjInfosMessage(uuid));
        } catch (Exception ex) {
            // Any failure is logged as a warning and the method returns null, so callers must
            // handle a null result.
            Logger.getLogger(ProxyPilotJobScheduler.class.getName()).log(Level.WARNING, "The pjs on host " + host + " can't get pj infos for uuid " + uuid + ".", ex);
        }

        return null;
    }

    public INode getDlptEntranceGate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void submitScheduledUserJob(Integer nbNodes, Integer nbCpus, Integer nbCores, String reqWalltime, String cmdLine, IPilotJobRef pilotJobRef) {
        try {
            // The send is asynchronous, so nothing here reports whether the remote scheduler
            // accepted the job; only exceptions thrown by the send itself are caught and logged.
            localPeer.sendAsyncMessage(host, new SubmitScheduledUserJobMessage(nbNodes, nbCpus, nbCores, reqWalltime, cmdLine, pilotJobRef));
        } catch (Exception ex) {
            Logger.getLogger(ProxyPilotJobScheduler.class.getName()).log(Level.WARNING, "The pjs on host " + host + " can't submit scheduled uj  into" + pilotJobRef + ".", ex);
        }
    }
}
