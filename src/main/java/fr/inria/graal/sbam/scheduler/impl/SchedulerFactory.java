/*
 * Static creation points for the schedulers, so callers get them through their interfaces or as a
 * proxy without naming the constructors.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.scheduler.api.IPilotJobScheduler;
import fr.inria.graal.sbam.scheduler.api.IPilotJobSchedulerRef;
import fr.inria.graal.sbam.scheduler.api.IUserJobScheduler;

public class SchedulerFactory {
		
	/**
	 * Only ref.getHost() is read from the reference; localPeer is the peer the proxy works from.
	 */
	public static ProxyPilotJobScheduler createProxyPilotJobSchedulerFromPilotJobSchedulerRef(IPilotJobSchedulerRef ref,IPeer localPeer)
	{
		return new ProxyPilotJobScheduler(ref.getHost(), localPeer);
	}
	
	public static IPilotJobScheduler createPilotJobScheduler(IPeer peer)
	{
		return new PilotJobScheduler(peer);
	}
	
	public static IUserJobScheduler createUserJobScheduler(IPeer peer)
	{
		return new UserJobScheduler(peer);
	}
	
}
