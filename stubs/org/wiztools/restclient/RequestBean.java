/*
 * Stand-in for the wiztools RESTClient library: one HTTP request as OarRestClient fills it.
 */
package org.wiztools.restclient;

import java.net.URL;
import java.util.EnumSet;
import java.util.Set;

public class RequestBean implements Request {

    URL url;
    HTTPMethod method = HTTPMethod.GET;
    ReqEntityBean body;
    String authUsername;
    char[] authPassword;
    String authHost;
    final Set<HTTPAuthMethod> authMethods = EnumSet.noneOf(HTTPAuthMethod.class);

    public void setUrl(URL url) {
        this.url = url;
    }

    public void setMethod(HTTPMethod method) {
        this.method = method;
    }

    public void setBody(ReqEntityBean body) {
        this.body = body;
    }

    public void setAuthUsername(String authUsername) {
        this.authUsername = authUsername;
    }

    public void setAuthPassword(char[] authPassword) {
        this.authPassword = authPassword;
    }

    public void setAuthHost(String authHost) {
        this.authHost = authHost;
    }

    public void addAuthMethod(HTTPAuthMethod authMethod) {
        authMethods.add(authMethod);
    }
}
