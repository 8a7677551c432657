/*
 * Stand-in for the wiztools RESTClient library: callbacks of one HTTP call.
 */
package org.wiztools.restclient;

public interface View {

    void doStart(Request request);

    void doResponse(Response response);

    void doError(String error);

    void doCancelled();

    void doEnd();
}
