/*
 * User job that runs inside an OAR pilot job. It builds an OAR inner job from the command line and
 * the pilot's container job, and posts it with the pilot's REST client. Each
 * getScheduledUserJobInfos call first refreshes its fields from the server through HackOarJob, in
 * the same way as OarPilotJob.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.oarrestclient.AbstractOarJob;
import fr.inria.graal.oarrestclient.OarInnerJob;
import fr.inria.graal.oarrestclient.OarRestClient;
import fr.inria.graal.sbam.scheduler.api.IHackOarJob;
import fr.inria.graal.sbam.scheduler.api.IScheduledUserJobInfos;

class OarScheduledUserJob extends AbstractScheduledUserJob implements IHackOarJob {

    private final transient OarRestClient oarRestClient;
    private final transient OarInnerJob oarInnerJob;
    private transient HackOarJob hackOarJob;

    public OarScheduledUserJob(String cmdLine, OarPilotJob oarPilotJob, int nbNodes, int nbCpus, int nbCores, String requestedWalltime) {
        super(oarPilotJob, nbNodes, nbCpus, nbCores, requestedWalltime);
        // The pilot's container job is passed in so the inner job is attached to that container.
        oarInnerJob = new OarInnerJob(nbNodes, nbCpus, nbCores, requestedWalltime, cmdLine, oarPilotJob.oarContainerJob);
        // Reuses the pilot's client, so the user job talks to the same OAR server as its pilot.
        oarRestClient = oarPilotJob.oarRestClient;

        hackOarJob = new HackOarJob(this);
    }

    @Override
    public void submit() {
        oarRestClient.postJob(oarInnerJob);
    }

    protected void updateJobInfos() {
      hackOarJob.updateJobInfos();
    }

    @Override
    public IScheduledUserJobInfos getScheduledUserJobInfos() {
        // PilotJobInfos calls this for each user job, so one pilot snapshot also costs one server
        // request per user job.
        updateJobInfos();

        return super.getScheduledUserJobInfos();
    }

    // ========= delegating methods

    public AbstractOarJob getAbstractOarJob() {
        // The inner job is the object HackOarJob refreshes and reads for this user job.
        return oarInnerJob;
    }

    public void setState(JOBSTATE jobState) {
        this.state = jobState;
    }

    public void getJobInfoFromOarServer(AbstractOarJob abstractOarJob) {
        oarRestClient.getJobInfo(abstractOarJob);
    }

    public void setStart(long start){
        this.start = start;
    }

    public void setEnd(long end){
        this.end = end;
    }
}
