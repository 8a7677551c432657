/*
 * A dynamic peer process that marks itself initialized, then just waits in waiting4TheDeath; stop
 * does nothing.
 */
package fr.inria.graal.sbam.core.impl;

public class StayingAliveProcess extends AbstractPeerProcess {

    public StayingAliveProcess() {
        super.isDynamic = true;
    }

    @Override
    public void run() {
        setInitialized();
        waiting4TheDeath();
    }

    @Override
    public void stop() {
    }
}
