/*
 * Stand-in for the wiztools RESTClient library: a request body with its content type and charset.
 */
package org.wiztools.restclient;

public class ReqEntityBean {

    final String body;
    final String contentType;
    final String charset;

    public ReqEntityBean(String body, String contentType, String charset) {
        this.body = body;
        this.contentType = contentType;
        this.charset = charset;
    }
}
