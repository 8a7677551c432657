/*
 * Stand-in for the wiztools RESTClient library: runs a request and reports to a View.
 */
package org.wiztools.restclient;

public interface RequestExecuter {

    void execute(RequestBean request, View view);
}
