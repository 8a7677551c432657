package fr.inria.graal.sbam.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.messages.MySyncPeerMessage;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pool job: the registry server of the bootstrap, peers joining it, in this JVM and another.
 */
public class PoolTest {

    @BeforeClass
    public static void startServer() {
        AbstractBootstrap.parseConfiguration(new String[0]);
        AbstractBootstrap.loadIplServer();
    }

    @Test
    public void twoPeersAnswerElectAndDrawEachOther() throws Exception {
        IPeer first = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        IPeer second = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.DLPTCLIENTHOSTER);
        assertEquals("Hello World!", first.sendSyncMessage(second, new MySyncPeerMessage()));
        assertEquals(first.getSpecialPeer("PoolTest"), second.getSpecialPeer("PoolTest"));
        assertEquals(first.getSpecialPeer("PoolTest"), first.getNeighbor(second).getSpecialPeer("PoolTest"));
        assertTrue(new HashSet<IPeerRef>(first.getRandomPeer(10)).containsAll(List.of(first, second)));
        assertEquals(List.of(second), first.getRandomPeer(10, new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.DLPTCLIENTHOSTER}));
    }

    @Test
    public void aPeerOfAnotherJvmJoinsFromTheWrittenConfig() throws Exception {
        IPeer first = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        AbstractBootstrap.serializeContext(first, "tmp/pooltest_peer.xml", "tmp/pooltest_pf.xml");
        Process other = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "BootNewPeerDemo3", "tmp/pooltest_pf.xml")
                .redirectErrorStream(true).redirectOutput(new File("tmp/pooltest_other.txt")).start();
        try {
            IPeerRef joined = null;
            for (int i = 0; i < 100 && joined == null; i++) {
                Thread.sleep(200);
                for (IPeerRef r : first.getRandomPeer(10)) {
                    if (r.getReference().toString().startsWith("Ibis_") && !r.equals(first)
                            && first.getNeighbor(r).isReachable()) {
                        joined = r;
                    }
                }
            }
            assertTrue("no peer joined from the other JVM", joined != null);
            first.getNeighbor(joined).stop();
            assertTrue("the other JVM did not stop", other.waitFor(30, TimeUnit.SECONDS));
        } finally {
            other.destroy();
        }
    }
}
