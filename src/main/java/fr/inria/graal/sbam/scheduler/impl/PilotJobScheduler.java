/*
 * Local scheduler that creates pilot jobs, either OAR jobs on a Grid'5000 site or demo jobs, and
 * submits them. It keeps them by UUID and publishes each one under its service names through the
 * inherited DLPT putResources. Callers then send user jobs into an OAR pilot job it holds, and ask
 * it for snapshots of its pilot jobs by UUID.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.services.G5KFakeConfigurationService;
import fr.inria.graal.sbam.core.services.RNGService;
import fr.inria.graal.sbam.scheduler.api.IPilotJob;
import fr.inria.graal.sbam.scheduler.api.IPilotJobInfos;
import fr.inria.graal.sbam.scheduler.api.IPilotJobRef;
import fr.inria.graal.sbam.scheduler.api.IPilotJobScheduler;
import fr.inria.graal.sbam.scheduler.api.IScheduledUserJob;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PilotJobScheduler extends AbstractScheduler implements IPilotJobScheduler {

    /**
     * Only pilot jobs that went through submitPilotJob(IPilotJob) are stored here, and every UUID
     * lookup depends on this map.
     */
    private transient Map<UUID, IPilotJob> pjs;
    private Map<String, List<String>> g5kConf;

    public PilotJobScheduler(IPeer host) {
        super(host);
        pjs = new HashMap<>();
    }

    public void submitPilotJob(int nbNodes, int nbCpus, int nbCores, String reqWalltime, String site) {
        IPilotJob pj = new G5kPilotJob(this, nbNodes, nbCpus, nbCores, reqWalltime, site);
        submitPilotJob(pj);
    }

    @Override
    public void submitPilotJob(int nbNodes, String reqWalltime) {
        // Picks a random known site and fixes each request at 4 cpus and 2 cores.
        String site = RNGService.getInstance().getRandomOneFromSet(
                G5KFakeConfigurationService.getInstance((IPeer) host).getKnowSites().keySet()
        );
        submitPilotJob(nbNodes, 4, 2, reqWalltime, site);
    }

    public void submitPilotJob(IPilotJob pj) {
        // Submission comes before storing and publishing, so if submit throws, the job is neither
        // kept nor published.
        pj.submit();
        pjs.put(pj.getUuid(), pj);
        // Each service name gets its own putResources call, so a job with several services is
        // findable under each of them; getServices must not return null.
        for (String s : pj.getServices()) {
            putResources(pj, s);
        }
    }

    public void submitPilotJob() {
        // Demo job with 2 cores and the walltime string "00:30:00".
        IPilotJob pj = new DemoPilotJob(this, 2, "00:30:00");
        submitPilotJob(pj);
    }

    @Override
    public void submitScheduledUserJob(Integer nbNodes, Integer nbCpus, Integer nbCores, String reqWalltime, String cmdLine, IPilotJobRef pilotJobRef) {
        IPilotJob pj = pjs.get(pilotJobRef.getUuid());
        // An unknown UUID gives null, which fails instanceof and so throws the same exception as a
        // pilot job that is not OAR-backed.
        if (!(pj instanceof OarPilotJob)) {
            throw new IllegalArgumentException("No OAR pilot job " + pilotJobRef.getUuid() + " on " + host + " to run a user job in.");
        }
        OarScheduledUserJob suj = new OarScheduledUserJob(cmdLine, (OarPilotJob) pj, nbNodes, nbCpus, nbCores, reqWalltime);
        submitScheduledUserJob(suj);
    }

    public void submitScheduledUserJob(IScheduledUserJob suj) {
        // The user job is submitted before it is attached to its pilot, so a failed submit leaves
        // it out of the pilot's snapshots.
        suj.submit();
        suj.getPilotJob().addScheduledUserJob(suj);
    }

    @Override
    public IPilotJobInfos getPilotJobInfos(UUID uuid) {

        // An unknown UUID returns null rather than throwing.
        if (pjs.containsKey(uuid)) {
            return pjs.get(uuid).getPilotJobInfos();
        }

        return null;
    }

    public Map<String, List<String>> getG5kConf() {

        // XXX que c'est horrible !
        // d'un autre cote c'est dommage de reprinter tout moche ici
        G5KFakeConfigurationService.getInstance((IPeer) host).printG5kConf();
        // The configuration is printed on every call; the returned map is also kept in g5kConf.
        g5kConf = G5KFakeConfigurationService.getInstance((IPeer) host).getG5kServiceConf();
        return g5kConf;
    }

    public Map<String, List<String>> getKnowSites() {
        return G5KFakeConfigurationService.getInstance((IPeer) host).getKnowSites();
    }

}
