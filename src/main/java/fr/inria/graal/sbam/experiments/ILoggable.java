/*
 * Supplies the timing and hop counts that ExperimentLogger writes as one tab-separated line.
 */
package fr.inria.graal.sbam.experiments;

public interface ILoggable {

    public long getStart();

    public long getEnd();



    public int getNbLogHop();

    public int getNbPhyHop();

    public int getNbFwd();

    public String getLabel();
}
