/*
 * Empty marker subinterface of IPeerMessage that adds no methods, only a distinguishing type.
 */
package fr.inria.graal.sbam.core.api;

public interface IAsyncPeerMessage extends IPeerMessage {

}
