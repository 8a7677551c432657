/*
 * Base for scheduler jobs. Each job gets a random UUID as its identity, keeps a reference to its
 * owner scheduler, and records the requested node, cpu and core counts and the walltime. It also
 * holds an id, start, end, state and resource list that subclasses fill in after submission.
 * parseJobState turns server state strings into JOBSTATE values.
 */
package fr.inria.graal.sbam.scheduler.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.scheduler.api.IJobRef;
import fr.inria.graal.sbam.scheduler.api.IPilotJobScheduler;
import fr.inria.graal.sbam.scheduler.api.IPilotJobSchedulerRef;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractJob implements IJobRef {

    /**
     * uuid and owner are the only fields not marked transient, so they are the only ones default
     * Java serialization writes; after deserialization the others hold default values.
     */
    protected final UUID uuid;
    protected final IPilotJobSchedulerRef owner;
    protected transient String id; // maps to Oar's job Id (or equivalent)
    protected transient long start;
    protected transient long end;
    protected transient JOBSTATE state;
    protected final transient List<String> resources;
    protected final transient int nbCores;
    protected final transient int nbCpus;
    protected final transient int nbNodes;
    protected final transient String requestedWalltime;

    public AbstractJob(IPilotJobSchedulerRef owner, int nbNodes, int nbCpus, int nbCores, String requestedWalltime) {
        this.nbNodes = nbNodes;
        this.nbCpus = nbCpus;
        this.nbCores = nbCores;
        this.requestedWalltime = requestedWalltime;
        this.owner = owner;

        // The random UUID is the key PilotJobScheduler stores pilot jobs under and looks them up
        // by.
        this.uuid = UUID.randomUUID();
        this.resources = new ArrayList<>();
    }

    public void setId(String id) {
        this.id = id;
    }

    public IPilotJobSchedulerRef getOwner() {
        return owner;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    /**
     * Builds a scheduler proxy that reaches the owner through localPeer, for callers that do not
     * hold the owner object itself.
     */
    public IPilotJobScheduler getProxyToOwner(IPeer localPeer) {
        return SchedulerFactory.createProxyPilotJobSchedulerFromPilotJobSchedulerRef(owner, localPeer);
    }

    public void addResources(String res) {
        // Duplicates are skipped, so repeated refreshes from the server do not grow the list;
        // contains scans the list, so each add costs time linear in its size.
        if (!resources.contains(res)) {
            resources.add(res);
        }
    }

    public enum JOBSTATE {

        WAITING,
        TOLAUNCH,
        RUNNING,
        LAUNCHING,
        TERMINATED,
        ERROR
    }

    /**
     * Matching is exact and case-sensitive, and "toLaunch" is cased differently from the others.
     * An unrecognised string logs a warning and returns null, and a null argument throws
     * NullPointerException at the first equals.
     */
    static JOBSTATE parseJobState(String state) {
        if (state.equals("toLaunch")) {
            return JOBSTATE.TOLAUNCH;
        }
        if (state.equals("Error")) {
            return JOBSTATE.ERROR;
        }
        if (state.equals("Launching")) {
            return JOBSTATE.LAUNCHING;
        }
        if (state.equals("Waiting")) {
            return JOBSTATE.WAITING;
        }
        if (state.equals("Running")) {
            return JOBSTATE.RUNNING;
        }
        if (state.equals("Terminated")) {
            return JOBSTATE.TERMINATED;
        }

        Logger.getLogger(AbstractPilotJob.class.getName()).log(Level.WARNING, "the state " + state + " couldn't be parsed.");
        return null;
    }
}
