/*
 * Runnable task bound to one peer; waiting4TheDeath blocks until that peer has finished, and the
 * initialized and dynamic flags are boxed Booleans.
 */
package fr.inria.graal.sbam.core.api;

public interface IPeerProcess extends Runnable {

    public IPeer getPeer();

    public void run();

    public void waiting4TheDeath();

    public void stop();

    public void setPeer(IPeer peer);

    public Boolean isInitialized();
    
    public Boolean isDynamic();
}
