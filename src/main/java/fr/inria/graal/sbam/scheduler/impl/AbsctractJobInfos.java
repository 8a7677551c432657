/*
 * Immutable snapshot of a job's id, start, end, state and resource list, with area arithmetic on
 * it: width is the time left from a given date, height is the number of resources, and surface is
 * their product. PilotJobInfos uses this area to measure how much capacity a job still takes up.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.sbam.scheduler.api.IJobInfos;

import java.util.List;

public abstract class AbsctractJobInfos implements IJobInfos {

    private final List<String> resources;
    protected final String id;
    protected final long start;
    protected final long end;
    protected final AbstractJob.JOBSTATE state;

    public AbsctractJobInfos(String id, long start, long end, AbstractJob.JOBSTATE state, List<String> resources) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.state = state;
        this.resources = resources;
    }

    @Override
    public List<String> getResources() {
        return resources;
    }

    @Override
    public long getEnd() {
        return end;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public AbstractJob.JOBSTATE getState() {
        return state;
    }

    @Override
    public String toString() {
        return "start:" + start + ", end:" + end + ", resources:" + resources;
    }

    @Override
    public long getSurface(long currentDate) {

        // A job that ended before currentDate counts as 0; otherwise width times height. Example:
        // start 100, end 500, currentDate 200 and 3 resources gives (500 - 200) * 3 = 1200.
        if (end < currentDate) {
            return 0;
        }

        return getWidth(currentDate) * getHeight();
    }

    @Override
    public long getWidth(long currentDate) {
        // Taking the later of currentDate and start makes a job that has not started yet count its
        // full duration; getSurface checks end first, so it never multiplies a negative width.
        long infBound = Math.max(currentDate, start);

        return end - infBound;
    }

    @Override
    public int getHeight() {
        // An empty resource list throws instead of giving height 0, so getSurface also throws for
        // a job that has no resources and has not ended.
        int h = resources.size();
        if (h != 0) {
            return h;
        }
        else
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
