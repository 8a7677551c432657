/*
 * Read-only view of start and end values, logical and physical hop counts, a forward count and a
 * label.
 */
package fr.inria.graal.sbam.core.impl;

public interface ILoggable {
    
    public long getStart();
    
    public long getEnd();
    
    public int getNbLogHop();
    
    public int getNbPhyHop();
    
    public int getNbFwd();
    
    public String getLabel();
    
}
