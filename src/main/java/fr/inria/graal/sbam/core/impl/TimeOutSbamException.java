/*
 * SbamException subtype; ProxyPeer's reachability check treats it as temporary, without banishing
 * the peer.
 */
package fr.inria.graal.sbam.core.impl;

public class TimeOutSbamException extends SbamException{
    public TimeOutSbamException (String string) {
        super(string);
    }
}
