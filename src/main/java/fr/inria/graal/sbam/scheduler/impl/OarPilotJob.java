/*
 * Pilot job backed by an OAR container job; submit posts the container through the REST client.
 * Each getPilotJobInfos call first refreshes the fields from the server through HackOarJob.
 * HackOarJob calls back into the delegating methods here to read the OAR job and to set id, state,
 * start, end and resources.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.oarrestclient.AbstractOarJob;
import fr.inria.graal.oarrestclient.OarContainerJob;
import fr.inria.graal.oarrestclient.OarRestClient;
import fr.inria.graal.sbam.scheduler.api.IHackOarJob;
import fr.inria.graal.sbam.scheduler.api.IPilotJobInfos;
import fr.inria.graal.sbam.scheduler.api.IPilotJobScheduler;

public abstract class OarPilotJob extends AbstractPilotJob implements IHackOarJob {

    /**
     * OarScheduledUserJob builds its inner jobs from this container and reuses oarRestClient.
     */
    protected final transient OarContainerJob oarContainerJob;
    protected final transient OarRestClient oarRestClient;

    private transient HackOarJob hackOarJob;

    public OarPilotJob(IPilotJobScheduler owner, int nbNodes, int nbCpus, int nbCores, String requestedWalltime, OarRestClient cRest) {
        super(owner, nbNodes, nbCpus, nbCores, requestedWalltime);
        this.oarRestClient = cRest;
        oarContainerJob = new OarContainerJob(nbNodes, nbCpus, nbCores, requestedWalltime);

        // HackOarJob only stores this reference, so nothing calls back into this object before
        // construction ends.
        hackOarJob = new HackOarJob(this);
    }

    @Override
    public void submit() {
        oarRestClient.postJob(oarContainerJob);
    }

    @Override
    public IPilotJobInfos getPilotJobInfos() {
        // The refresh runs on every call, so each snapshot costs one server request for the pilot
        // job.
        updateJobInfos();

        return super.getPilotJobInfos();
    }

    public OarRestClient getOarRestClient(){
        return oarRestClient;
    }

    // J'ai le sentiment qu'on y arrive pas à être propre ici :(
    protected void updateJobInfos() {
        // G5kPilotJob overrides this, calls super first and then rewrites id.
        hackOarJob.updateJobInfos();
    }

    // ========= delegating methods

    public AbstractOarJob getAbstractOarJob() {
        // This container job is the object HackOarJob refreshes and reads.
        return oarContainerJob;
    }

    public void setState(JOBSTATE jobState) {
        this.state = jobState;
    }

    public void getJobInfoFromOarServer(AbstractOarJob abstractOarJob) {
        // HackOarJob reads state, resources and times from the same object right after this call.
        oarRestClient.getJobInfo(abstractOarJob);
    }

    public void setStart(long start){
        this.start = start;
    }

    public void setEnd(long end){
        this.end = end;
    }
}
