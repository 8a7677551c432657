/*
 * Stand-in for the wiztools RESTClient library: the answer handed to a View.
 */
package org.wiztools.restclient;

public interface Response {

    String getResponseBody();
}
