/*
 * Setters that fill a job's state, resources, id, start and end from an AbstractOarJob record,
 * plus access to that record.
 */
package fr.inria.graal.sbam.scheduler.api;

import fr.inria.graal.oarrestclient.AbstractOarJob;
import fr.inria.graal.sbam.scheduler.impl.AbstractJob;

public interface IHackOarJob {
    public AbstractOarJob getAbstractOarJob();

    public void setState(AbstractJob.JOBSTATE state);

    public void getJobInfoFromOarServer(AbstractOarJob oarJob);

    public void addResources(String resource);

    public void setStart(long start);

 public void setEnd(long end);

    public void setId(String id);
}
