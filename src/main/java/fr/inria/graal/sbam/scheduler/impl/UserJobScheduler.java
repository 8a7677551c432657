/*
 * Gathers the pilot job infos for the resources listed under a title by asking each resource's
 * owning peer, and shows them in the shared Gantt chart viewer. User jobs are submitted by
 * forwarding to the owner of the chosen pilot job. Every remote call goes through a proxy built
 * from host cast to IPeer.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.services.GanttChartViewerService;
import fr.inria.graal.sbam.scheduler.api.IPilotJobInfos;
import fr.inria.graal.sbam.scheduler.api.IPilotJobRef;
import fr.inria.graal.sbam.scheduler.api.IUserJobScheduler;

import java.util.ArrayList;
import java.util.List;

public class UserJobScheduler extends AbstractScheduler implements
		IUserJobScheduler {

	public UserJobScheduler(IPeer host) {
		super(host);
	}

	/**
	 * The single title is used both to look up the resources and as the chart title.
	 */
	public void displayGantt(String title) {
		displayGantt(getPilotJobInfos(title), title);
	}

	public void displayGantt(List<IPilotJobInfos> pji) {
		// With no title given, the chart title is an empty string.
		displayGantt(pji, "");
	}

	public void displayGantt(List<IPilotJobInfos> pji, String title) {
		GanttChartViewerService inst = GanttChartViewerService.getInstance();
		inst.setDataset(pji, title);
	}

	/**
	 * Makes one remote call per resource, in the order getResources returns them; an empty
	 * resource list gives an empty result and no calls.
	 */
	public List<IPilotJobInfos> getPilotJobInfos(String title) {
		// asks the owner of each resource for its pilot job infos
		List<IPilotJobRef> res = getResources(title);
		List<IPilotJobInfos> pji = new ArrayList<>();
		for (IPilotJobRef r : res) {
			pji.add(r.getProxyToOwner((IPeer) host).getPilotJobInfos(r.getUuid()));
		}
		return pji;
	}

	/**
	 * The same pilot job reference chooses which peer to contact and is sent along so that peer
	 * knows which pilot job should run the user job.
	 */
	public void submitUserJob(int nbNodes, int nbCpus, int nbCores,
			String reqWalltime, String cmdLine, IPilotJobInfos pilotJobInfos) {
		pilotJobInfos.getPilotJobRef().getProxyToOwner((IPeer) host).submitScheduledUserJob(
				nbNodes, nbCpus, nbCores, reqWalltime, cmdLine,
				pilotJobInfos.getPilotJobRef());
	}
}
