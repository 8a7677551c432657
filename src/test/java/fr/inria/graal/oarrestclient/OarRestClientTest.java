package fr.inria.graal.oarrestclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import oar.OarServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The OAR REST client against the OAR stand-in, reached as the code names it ("vmoar").
 */
public class OarRestClientTest {

    @BeforeClass
    public static void startOar() throws Exception {
        OarServer.main(new String[]{"18081"});
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "18081");
    }

    @Test
    public void submitInfoResourcesDelete() {
        OarRestClient client = new OarRestClient("vmoar", "kameleon", "secret");
        OarContainerJob container = new OarContainerJob(2, 4, 2, "00:10:00");
        client.postJob(container);
        assertNotNull(container.getJobId());

        client.getJobInfo(container);
        assertEquals("Running", container.getState());
        assertEquals("600", container.getWalltime());
        List<String> resources = new ArrayList<String>();
        container.getResources().forEach(resources::add);
        assertEquals(16, resources.size());

        OarInnerJob inner = new OarInnerJob(1, 1, 1, "00:01:00", "sleep 60", container);
        client.postJob(inner);
        client.getJobInfo(inner);
        assertEquals("60", inner.getWalltime());
        assertEquals(List.of(resources.get(0)), inner.resources);

        client.deleteJob(container);
        client.getJobInfo(container);
        assertEquals("Error", container.getState());
    }
}
