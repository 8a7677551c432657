/*
 * Describes a job run inside a container job, typed "inner=" plus the container's id, running the
 * user's command line.
 */
package fr.inria.graal.oarrestclient;

public class OarInnerJob extends AbstractOarJob {

    private final OarContainerJob oarContainerJob;

    private final String oarContainerJobId;

    private final String cmdLine;

    public OarInnerJob(final int nbNodes,final  int nbCpus,final  int nbCores,final  String requestedWalltime,final  String cmdLine,final  OarContainerJob oarContainerJob){
        super(nbNodes,nbCpus,nbCores,requestedWalltime);
        this.cmdLine = cmdLine;
        this.oarContainerJob=oarContainerJob;
        this.oarContainerJobId=null;
        // The container's id is read once, here, so the container must already have been posted
        // for the type to carry a real id.
        this.type = "inner="+this.oarContainerJob.jobId;
    }

    public OarInnerJob(final int nbNodes,final  int nbCpus,final  int nbCores,final  String requestedWalltime,final  String cmdLine,final  String oarContainerJobId){
        super(nbNodes,nbCpus,nbCores,requestedWalltime);
        this.cmdLine = cmdLine;
        this.oarContainerJobId=oarContainerJobId;
        this.oarContainerJob=null;
        this.type = "inner="+this.oarContainerJobId;
    }


    public String toJson(){
        return "{\"resource\":\"/nodes="+nbNodes+"/cpu="+nbCpus+"/core="+nbCores+",walltime="+this.requestedWalltime+"\","
         +" \"type\":\""+type+"\","
         +"\"command\":\""+cmdLine.replace("\\", "\\\\").replace("\"", "\\\"")+"\"}";
    }
}
