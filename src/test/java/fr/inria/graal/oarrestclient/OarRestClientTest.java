/*
 * Starts a local OarServer on port 18081 once for the class, sends all HTTPS through it as a proxy
 * and trusts its keystore, so the client's host name vmoar reaches it. One test takes a container
 * job through submit, info and delete, and places an inner job inside it. The other expects an
 * unknown job id to raise IllegalStateException.
 */
package fr.inria.graal.oarrestclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import oar.OarServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The OAR REST client against the OAR stand-in, reached over HTTPS as the code names it ("vmoar").
 */
public class OarRestClientTest {

    @BeforeClass
    public static void startOar() throws Exception {
        OarServer.main(new String[]{"18081"});
        // These JVM-wide properties send every HTTPS connection to the local server, whatever host
        // the client names.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "18081");
        System.setProperty("javax.net.ssl.trustStore", OarServer.KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @Test
    public void submitInfoResourcesDelete() {
        OarRestClient client = new OarRestClient("vmoar", "kameleon", "secret");
        OarContainerJob container = new OarContainerJob(2, 4, 2, "00:10:00");
        client.postJob(container);
        assertNotNull(container.getJobId());

        client.getJobInfo(container);
        assertEquals("Running", container.getState());
        // The walltime 00:10:00 is reported back as 600 seconds, and the inner job's 00:01:00 as
        // 60.
        assertEquals("600", container.getWalltime());
        List<String> resources = new ArrayList<String>();
        container.getResources().forEach(resources::add);
        // The expected count equals the product of the first three constructor arguments, 2*4*2 =
        // 16, as 1*4*2 = 8 does in SchedulingTest.
        assertEquals(16, resources.size());

        OarInnerJob inner = new OarInnerJob(1, 1, 2, "00:01:00", "sleep 60", container);
        client.postJob(inner);
        client.getJobInfo(inner);
        assertEquals("60", inner.getWalltime());
        // The inner job must get the container's first two resources, in the order the container
        // listed them.
        assertEquals(resources.subList(0, 2), inner.resources);

        client.deleteJob(container);
        client.getJobInfo(container);
        assertEquals("Error", container.getState());
    }

    @Test(expected = IllegalStateException.class)
    public void unknownJobIsAnError() {
        new OarRestClient("vmoar", "kameleon", "secret").getJobInfos("999", false);
    }
}
