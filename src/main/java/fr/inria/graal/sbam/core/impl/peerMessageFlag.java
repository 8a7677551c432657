/*
 * Holds a message together with its deadline: resetTimeOut sets endTime to now plus timeout, and
 * actualizeTimeToWait recomputes the time remaining.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IPeerMessage;

public class peerMessageFlag {
        public IPeerMessage peerMessage;
        public long timeout;
        public long endTime;
        public long timeToWait;
        public void resetTimeOut()
        {
            // Example: a timeout of 2000 at time 10000 gives an endTime of 12000.
            endTime = System.currentTimeMillis() + timeout;
            timeToWait = timeout;
        }
        public void actualizeTimeToWait()
        {
            timeToWait = endTime - System.currentTimeMillis();
        }
    }
