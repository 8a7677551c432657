/*
 * Talks to an OAR REST server over HTTPS with basic authentication to submit, inspect and delete
 * jobs. Every operation builds a request with createRequestBean and runs it through a
 * RequestExecuter with a fresh CallbackJson, which flattens the JSON reply into a map. It then
 * calls check to turn a reported error into an exception and reads the map. Jobs marked fake go to
 * the oarapi-prevision-priv API instead of oarapi-priv. Response bodies and job summaries are
 * echoed to a print stream that discards output unless setPrintstream supplies another.
 */
package fr.inria.graal.oarrestclient;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import com.sdicons.json.model.JSONArray;
import com.sdicons.json.model.JSONInteger;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.JSONParser;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.wiztools.commons.Implementation;
import org.wiztools.restclient.HTTPAuthMethod;
import org.wiztools.restclient.HTTPMethod;
import org.wiztools.restclient.ReqEntityBean;
import org.wiztools.restclient.Request;
import org.wiztools.restclient.RequestBean;
import org.wiztools.restclient.RequestExecuter;
import org.wiztools.restclient.Response;
import org.wiztools.restclient.View;

public class OarRestClient {

    private String username;
    private String host;
    private String password;

    /**
     * The stream is read on every response, so it may be swapped between calls to redirect echoed
     * bodies, warnings and job summaries.
     */
    public void setPrintstream(PrintStream printstream) {
        this.printstream = printstream;
    }
    private transient  PrintStream printstream;

    public OarRestClient(String host,String username, String password) {
        this.host=host;
        this.username = username;
        this.password = password;
        this.printstream = new PrintStream(OutputStream.nullOutputStream());
    }

    /**
     * Sends the job's JSON as a POST and stores the returned id on the same object, which is also
     * what is returned. CallbackJson stores JSON integers as decimal strings, which is why the
     * cast of "id" to String holds.
     */
    public AbstractOarJob postJob(AbstractOarJob oarjob){
        String apiTarget=null;
        if(oarjob.isFake()){
            apiTarget="oarapi-prevision-priv";
        }else{
            apiTarget="oarapi-priv";
        }
        final RequestBean requestBean = createRequestBean("/"+apiTarget+"/jobs.json");
        requestBean.setBody(new ReqEntityBean(oarjob.toJson(),"application/json","UTF-8"));
        requestBean.setMethod(HTTPMethod.POST);
        final CallbackJson callback = new CallbackJson();
        final RequestExecuter executer = Implementation.of(RequestExecuter.class);
        executer.execute(requestBean, callback);
        // Must run before "id" is read, because after a failed request the map is empty and the id
        // would just become null.
        callback.check();
        oarjob.setJobId((String) callback.get("id"));
        return oarjob;
    }


    /**
     * Uses the job's stored id and fake flag, discards the server's reply map and returns the job
     * unchanged.
     */
    public AbstractOarJob deleteJob(final AbstractOarJob oarjob){
        this.deleteJob(oarjob.jobId,oarjob.isFake());
        return oarjob;
    }

    public Map<String,Object> deleteJob(final String jobId,final boolean isFake){
        String apiTarget = null;
        if(isFake){
            apiTarget= "oarapi-prevision-priv";
        }else{
            apiTarget="oarapi-priv";
        }
        final RequestBean requestBean = createRequestBean("/"+apiTarget+"/jobs/"+jobId+".json");
        requestBean.setMethod(HTTPMethod.DELETE);
        final CallbackJson callback = new CallbackJson();
        final RequestExecuter executer = Implementation.of(RequestExecuter.class);
        executer.execute(requestBean, callback);
        callback.check();
        return callback.response;
    }




    /**
     * Makes two GET requests, one for the job and one for its resources, and copies the results
     * onto the job before printing its summary.
     */
    public AbstractOarJob getJobInfo(AbstractOarJob oarjob) {
        Map<String,Object> response=getJobInfos(oarjob.jobId,oarjob.isFake());
        oarjob.setState((String) response.get("state"));
        // A start_time of "0" switches to the scheduled start, and the walltime becomes the
        // requested walltime in seconds, so "1:00:00" gives "3600". Otherwise the server's own
        // start time and walltime strings are kept.
        if(((String) response.get("start_time")).equals("0")){
            oarjob.setStartTime((String) response.get("scheduled_start"));
            oarjob.setWalltime(String.valueOf(oarjob.computeDurationInSecondsFromRequestedWalltime()));
        }else{
            oarjob.setStartTime((String) response.get("start_time"));
            oarjob.setWalltime((String) response.get("walltime"));
        }
        response=this.getJobResources(oarjob.jobId,oarjob.isFake());
        // This is the list CallbackJson built from the reply's items array, holding each entry's
        // resource_id.
        oarjob.setResources((List<String>)response.get("resources"));
        this.printstream.println( oarjob);
        return oarjob;
    }

    public Map<String,Object> getJobInfos(String jobId,final boolean isFake){
        String apiTarget="oarapi-priv";
        if(isFake){
            apiTarget="oarapi-prevision-priv";
        }
        return getRestInfo("/"+apiTarget+"/jobs/"+jobId+".json");
    }

    public Map<String,Object> getJobResources(String jobId,final boolean isFake){
        String apiTarget="oarapi-priv";
        if(isFake){
            apiTarget="oarapi-prevision-priv";
        }
        return getRestInfo("/"+apiTarget+"/jobs/"+jobId+"/resources.json");

    }

    /**
     * Shared GET path for both lookups. A new callback per call keeps replies from mixing.
     */
    public Map<String,Object> getRestInfo(final String uri){
        final RequestBean requestBean=this.createRequestBean(uri) ;
       requestBean.setMethod(HTTPMethod.GET);


        final CallbackJson callback = new CallbackJson();
        final RequestExecuter executer = Implementation.of(RequestExecuter.class);
        executer.execute(requestBean, callback);
        callback.check();
        return callback.response;
    }



    /**
     * Always builds an https URL from the host and the given path, so the path must start with a
     * slash. The host also serves as the authentication host.
     */
    private RequestBean createRequestBean(final String resource) {
        final RequestBean requestBean = new RequestBean();
        try {
            requestBean.setUrl(new URL("https://"+host+resource));
        } catch (MalformedURLException ex) {
            Logger.getLogger(OarRestClient.class.getName()).log(Level.SEVERE, null, ex);
        }
        requestBean.setAuthUsername(username);
        requestBean.setAuthPassword(password.toCharArray());
        requestBean.addAuthMethod(HTTPAuthMethod.BASIC);
        requestBean.setAuthHost(host);
        return requestBean;
    }

    /**
     * Collects the executer's callbacks for one request. Only doError and doResponse keep
     * anything, and check must follow execute to surface either kind of failure.
     */
    private class CallbackJson implements View {

        /**
         * Holds only the reply's top-level fields: integers as decimal strings, JSON null as null,
         * and the items array as a List of strings under "resources".
         */
        Map<String, Object> response = new HashMap<>();
        private String error;

        @Override
        public void doStart(Request rqst) {
        }

        @Override
        public void doEnd() {
        }

        @Override
        public void doCancelled() {
        }

        @Override
        public void doError(String string) {
            error = string;
        }

        @Override
        public void doResponse(Response rspns) {

            String responseBody = rspns.getResponseBody();

            printstream.println(responseBody);

            JSONParser parser = new JSONParser(new StringReader(responseBody));
            JSONObject o;
            try {
                o = (JSONObject) parser.nextValue();

                final Iterator<Map.Entry<String, JSONValue>> it = o.getValue().entrySet().iterator();
                while (it.hasNext()) {
                    final Map.Entry<String, JSONValue> e = it.next();
                    // Any other simple value is reported on the print stream and left out of the
                    // map.
                    if (e.getValue().isSimple()) {
                        if (e.getValue().isInteger()) {
                            final String value = ((JSONInteger) e.getValue()).getValue().toString();
                            response.put(e.getKey(), value);
                        } else if (e.getValue().isNull()) {
                            response.put(e.getKey(), null);
                        } else if (e.getValue().isString()) {
                            final String value = ((JSONString) e.getValue()).getValue();
                            response.put(e.getKey(), value);
                        }
                        else{
                            printstream.println("WARNING, trying to parse "+e.getKey()+" field, \n"
                                                +"     equals to "+e.getValue().render(false)+"     a non integer and non string value in CallbackJson.");
                        }
                    } else {
                        // assigned_resources is skipped without a warning, items becomes the
                        // resources list, and any other array or object only produces a warning.
                        if (!e.getKey().equals("assigned_resources")) {
                            if (e.getKey().equals("items")) {
                                final List<String> resources = new ArrayList<>();
                                for (JSONValue resource : ((JSONArray) e.getValue()).getValue()) {
                                    if (resource.isObject()) {
                                        // Entries that are not objects are dropped, and each
                                        // object must carry resource_id as a JSON string.
                                        resources.add(((JSONString) ((JSONObject) resource).get("resource_id")).getValue());
                                    }
                                }
                                response.put("resources", resources);
                            }
                            else{
                                printstream.println("WARNING, trying to parse "+e.getKey()+" field, \n"
                                                    +"      equals to "+e.getValue().render(false)+"      a non simple value in CallbackJson.");
                            }
                        }
                    }
                }
            } catch (TokenStreamException ex) {
                Logger.getLogger(OarRestClient.class.getName()).log(Level.SEVERE, null, ex);
                // The parse failure is kept as the error, with the body appended, so check throws
                // instead of letting the caller read a partial map.
                error = ex + " in " + responseBody;
            } catch (RecognitionException ex) {
                Logger.getLogger(OarRestClient.class.getName()).log(Level.SEVERE, null, ex);
                error = ex + " in " + responseBody;
            }
        }

        /** Reports an error or an unreadable response instead of an empty map. */
        void check() {
            // The error is set by doError or by a parse failure, and this throw is what makes
            // either one fail the calling method.
            if (error != null) {
                throw new IllegalStateException("OAR request failed: " + error);
            }
        }

        /**
         * Returns null both for a missing key and for a field that was JSON null.
         */
        public Object get(final String key) {
            return response.get(key);
        }
    }
}
