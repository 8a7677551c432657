/*
 * Snapshot of a pilot job together with snapshots of each of its user jobs, all taken in the
 * constructor. getAvailableSurface subtracts the user jobs' surfaces from the pilot's surface to
 * give the capacity still free from a given date.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.sbam.scheduler.api.IPilotJobInfos;
import fr.inria.graal.sbam.scheduler.api.IPilotJobRef;
import fr.inria.graal.sbam.scheduler.api.IScheduledUserJob;
import fr.inria.graal.sbam.scheduler.api.IScheduledUserJobInfos;

import java.util.ArrayList;
import java.util.List;

public class PilotJobInfos extends AbsctractJobInfos implements IPilotJobInfos {

    private IPilotJobRef pilotJobRef;
    private List<IScheduledUserJobInfos> scheduledUserJobInfos;

    public PilotJobInfos(String id, long start, long end, AbstractJob.JOBSTATE state, List<String> resources, IPilotJobRef pjRef, List<IScheduledUserJob> scheduledUserJobs) {
        super(id, start, end, state, resources);
        pilotJobRef = pjRef;

        scheduledUserJobInfos = new ArrayList<>();
        // Each user job's infos are taken now, which refreshes OAR user jobs from the server;
        // later changes to the jobs do not show in this snapshot.
        for (IScheduledUserJob suj : scheduledUserJobs) {
            scheduledUserJobInfos.add(suj.getScheduledUserJobInfos());
        }
    }

    @Override
    public IPilotJobRef getPilotJobRef() {
        return pilotJobRef;
    }

    @Override
    public List<IScheduledUserJobInfos> getScheduledUserJobInfos() {
        return scheduledUserJobInfos;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("{");
        b.append(super.toString());
        b.append(", scheduledUserJobInfos: [");
        // Each user job's text is wrapped in braces and appended in list order.
        for (IScheduledUserJobInfos ujinfos : scheduledUserJobInfos) {
            b.append("{");
            b.append(ujinfos.toString());
            b.append("}");
        }
        b.append("]}");

        return b.toString();

    }

    @Override
    public long getAvailableSurface(long currentDate) {
        long pjSurface = getSurface(currentDate);
        // A pilot job that has already ended returns 0 straight away, without subtracting its user
        // jobs.
        if (pjSurface == 0) {
            return 0;
        }
        // Example: a pilot with 100 ms left on 4 resources gives 400; one user job with 50 ms left
        // on 2 resources subtracts 100, leaving 300. User jobs that have already ended subtract 0.
        for (IScheduledUserJobInfos uj : scheduledUserJobInfos) {
            pjSurface -= uj.getSurface(currentDate);
        }

        return pjSurface;
    }
}
