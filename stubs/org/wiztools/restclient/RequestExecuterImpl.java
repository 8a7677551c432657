/*
 * Stand-in for the wiztools RESTClient library: the executer, doing real HTTP with the JDK
 * (method, body with its content type, Basic auth for the request's host). The response body goes
 * to View.doResponse; a failed connection or an HTTP error status goes to View.doError.
 */
package org.wiztools.restclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class RequestExecuterImpl implements RequestExecuter {

    public void execute(RequestBean request, View view) {
        view.doStart(request);
        try {
            HttpURLConnection c = (HttpURLConnection) request.url.openConnection();
            c.setRequestMethod(request.method.name());
            if (request.authMethods.contains(HTTPAuthMethod.BASIC) && request.authUsername != null
                    && (request.authHost == null || request.authHost.equals(request.url.getAuthority()))) {
                String credentials = request.authUsername + ":" + new String(request.authPassword);
                c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            if (request.body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", request.body.contentType + "; charset=" + request.body.charset);
                OutputStream out = c.getOutputStream();
                out.write(request.body.body.getBytes(Charset.forName(request.body.charset)));
                out.close();
            }
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            final String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A status of 400 or more goes to doError with the body appended instead of to
            // doResponse, whereas the library hands every status it receives to doResponse and
            // keeps doError for failed calls.
            if (status < 400) {
                view.doResponse(() -> body);
            } else {
                view.doError("HTTP " + status + " " + c.getResponseMessage() + ": " + body);
            }
        } catch (IOException ex) {
            view.doError(ex.toString());
        } finally {
            view.doEnd();
        }
    }
}
