/*
 * A serializable view of a job: its id, resources, start and end times, state, and size figures
 * computed from a given duration or start.
 */
package fr.inria.graal.sbam.scheduler.api;

import fr.inria.graal.sbam.scheduler.impl.AbstractJob;

import java.io.Serializable;
import java.util.List;

public interface IJobInfos extends Serializable {

    public List<String> getResources();

    public String getId();

    public long getStart();

    public long getEnd();

    public AbstractJob.JOBSTATE getState();

    public long getSurface(long duration);

    public long getWidth(long start);

    public int getHeight();
}
