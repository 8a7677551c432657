/*
 * Holds the requested shape of an OAR job, meaning node, cpu and core counts and a colon-separated
 * requested walltime, plus the state the client fills in after talking to the server. Subclasses
 * only supply the JSON body through toJson. OarRestClient posts that body, then writes back the
 * job id, state, start time, walltime and resource ids through the setters. The fake flag is fixed
 * at construction and chooses which server API the client calls.
 */
package fr.inria.graal.oarrestclient;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractOarJob{

    protected final int nbNodes;

    protected final int nbCpus;

    protected final int nbCores;

    protected final boolean fake;

    /**
     * Null until the client stores the id returned by a post; later lookups and deletes build
     * their URLs from it.
     */
    protected String jobId;

    protected String type;

    protected String state;

    protected String startTime;

    protected String walltime;

    protected String requestedWalltime;

    /**
     * Starts empty so toString can count resources before any lookup; setResources replaces the
     * list outright rather than copying it.
     */
    protected List<String> resources=new ArrayList<String>();


    @Override
    public String toString() {
        return  "======= JOB INFO =======\n"
               +"jobId........"+this.jobId+"\n"
               +"type........."+this.type+"\n"
               +"status......."+this.state+"\n"
               +"startTime...."+this.startTime+"\n"
               +"walltime....."+this.walltime+"\n"
               +"#res........."+this.resources.size()+"\n"
               +"========================\n";
    }

    public AbstractOarJob(final int nbNodes,final int nbCpus,final int nbCores,final String requestedWalltime){
        this(nbNodes,nbCpus,nbCores,requestedWalltime,false);

    }

    public AbstractOarJob(final int nbNodes,final int nbCpus,final int nbCores,final String requestedWalltime,final boolean fake){
        this.nbNodes=nbNodes;
        this.nbCpus=nbCpus;
        this.nbCores=nbCores;
        this.requestedWalltime=requestedWalltime;
        this.fake = fake;
    }

    public Iterable<String> getResources() {
        return resources;
    }

    public boolean isFake() {
        return fake;
    }

    public void setResources(final List<String> resources) {
        this.resources = resources;
    }


    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(final String startTime) {
        this.startTime = startTime;
    }

    public String getWalltime() {
        return walltime;
    }

    public void setWalltime(final String walltime) {
        this.walltime = walltime;
    }


    public String getJobId() {
        return jobId;
    }

    public void setJobId(final String jobId) {
        this.jobId = jobId;
    }

    public String getState() {
        return state;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Reads the fields right to left, weighting each by the next power of 60: "1:30:00" gives 0 +
     * 30*60 + 1*3600 = 5400, "2:00" gives 120 and "90" gives 90. A non-numeric field throws
     * NumberFormatException.
     */
    public static int walltime2DurationInSeconds(final String walltime) {
    	final String[] wt = walltime.split(":");
    	int f=1;
    	int ret = 0;
    	for(int i=wt.length-1;i>=0;i--) {
    	    ret += Integer.parseInt(wt[i])*f;
    	    f*=60;
    	}
    	return ret;
    }

    public int computeDurationInSecondsFromRequestedWalltime(){
       return walltime2DurationInSeconds(requestedWalltime);
    }


    public abstract String toJson();


}
