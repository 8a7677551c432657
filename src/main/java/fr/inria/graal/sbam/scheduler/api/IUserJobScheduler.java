/*
 * An agent that submits user jobs against a chosen pilot job's infos, lists pilot job infos for a
 * services string, and displays a Gantt view.
 */
package fr.inria.graal.sbam.scheduler.api;

import fr.inria.graal.sbam.core.api.IAgent;

import java.util.List;

public interface IUserJobScheduler extends IAgent {

    public void submitUserJob(int nbNodes, int nbCpus, int nbCores,
            String reqWalltime, String cmdLine,
            IPilotJobInfos pilotJobInfos);

    public List<IPilotJobInfos> getPilotJobInfos(String services);

    public void displayGantt(String title);
}
