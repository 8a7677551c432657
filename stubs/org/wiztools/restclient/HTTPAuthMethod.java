/*
 * Stand-in for the wiztools RESTClient library: the authentication OarRestClient uses.
 */
package org.wiztools.restclient;

public enum HTTPAuthMethod {
    BASIC
}
