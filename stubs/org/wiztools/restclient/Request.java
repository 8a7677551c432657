/*
 * Stand-in for the wiztools RESTClient library: what a View is told a call started with.
 */
package org.wiztools.restclient;

public interface Request {
}
