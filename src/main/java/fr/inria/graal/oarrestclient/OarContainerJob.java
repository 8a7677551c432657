/*
 * Describes a container job whose only command sleeps for the requested walltime in seconds, so
 * "2:00:00" becomes "sleep 7200".
 */
package fr.inria.graal.oarrestclient;

public class OarContainerJob extends AbstractOarJob{

    public OarContainerJob(final  int nbNodes,final  int nbCpus,final  int nbCores,final  String requestedWalltime){
        super(nbNodes,nbCpus,nbCores,requestedWalltime);
        this.type = "container";
    }

    public String toJson(){
        return "{\"resource\":\"/nodes="+nbNodes+"/cpu="+nbCpus+"/core="+nbCores+",walltime="+this.requestedWalltime+"\", \"type\":\""+type+"\",\"command\":\"sleep "+this.computeDurationInSecondsFromRequestedWalltime()+"\"}";
    }
}
