/*
 * Holds a job's start, end, state and resource list through the base class, and adds the scheduled
 * user job reference given at construction, which is returned unchanged by the interface getter.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.sbam.scheduler.api.IScheduledUserJobInfos;
import fr.inria.graal.sbam.scheduler.api.IScheduledUserJobRef;

import java.util.List;

class ScheduledUserJobInfos extends AbsctractJobInfos implements IScheduledUserJobInfos {
	
	/**
	 * Set once in the constructor with no check, so it is null if the caller passes null.
	 */
	private final IScheduledUserJobRef scheduledUserJobRef;

	public ScheduledUserJobInfos(String id,	
			long start,
			long end,
			AbstractJob.JOBSTATE state,
			List<String> resources,
			IScheduledUserJobRef suj) {
		super(id, start, end, state, resources);
		this.scheduledUserJobRef = suj;
	}

	@Override
	public IScheduledUserJobRef getScheduledUserJobRef() {
		return this.scheduledUserJobRef;
	}

}
