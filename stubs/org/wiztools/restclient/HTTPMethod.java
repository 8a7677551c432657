/*
 * Stand-in for the wiztools RESTClient library: the HTTP methods OarRestClient uses.
 */
package org.wiztools.restclient;

public enum HTTPMethod {
    /**
     * Only these three methods exist here; the library's enum also has PUT and other HTTP methods.
     */
    POST, GET, DELETE
}
