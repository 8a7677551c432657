/*
 * Declares nothing beyond IPeerMessage, so implementing it only tags a message's type.
 */
package fr.inria.graal.sbam.core.api;

public interface ISyncPeerMessage extends IPeerMessage{
}
