/*
 * Shared refresh logic for OAR-backed jobs. It asks the server for the OAR job record through the
 * IHackOarJob delegate, then copies id, state, resources, start and end back into the delegate.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.oarrestclient.AbstractOarJob;
import fr.inria.graal.sbam.scheduler.api.IHackOarJob;

class HackOarJob {

    IHackOarJob delegater;

    public HackOarJob(IHackOarJob delegater){
        this.delegater = delegater;
    }

    protected void updateJobInfos() {

        AbstractOarJob abstractOarJob = delegater.getAbstractOarJob();

        // The id is read from the OAR job object before the server call is made.
        delegater.setId(abstractOarJob.getJobId());

        delegater.getJobInfoFromOarServer(abstractOarJob);

        delegater.setState(AbstractJob.parseJobState(abstractOarJob.getState()));

        // addResources skips duplicates, so resources already recorded by an earlier refresh are
        // not added again.
        for (String res : abstractOarJob.getResources()) {
            delegater.addResources(res);
        }

        // The start time arrives in seconds and is converted to milliseconds, e.g. 1000 becomes
        // 1000000. Long.parseLong throws NumberFormatException if the value is null or not
        // numeric.
        long start = Long.parseLong(abstractOarJob.getStartTime()) * 1000; // attention, grid 500 retourne la date de start en s alors que java utilise des ms
        delegater.setStart(start);

        // end is only updated when a walltime is present. Example: start 5000 ms and walltime 60
        // give end 65000.
        if(abstractOarJob.getWalltime() != null) {
            delegater.setEnd(Long.parseLong(abstractOarJob.getWalltime()) * 1000 + start);
        }
    }


}
