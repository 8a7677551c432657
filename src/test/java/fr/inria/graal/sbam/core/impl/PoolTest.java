/*
 * Starts the bootstrap's registry server once for the class, then tests peers made through
 * FactoryPeer: synchronous messages, the shared special peer, random draws filtered by group,
 * failure on stopped peers, rebuilding of messages and proxies, and a peer joining from a second
 * JVM. All tests share the same server, so peers made by one test can stay registered while later
 * tests run.
 */
package fr.inria.graal.sbam.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.messages.AskForNewPeerMessage;
import fr.inria.graal.sbam.core.messages.MySyncPeerMessage;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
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
        // The answer to a MySyncPeerMessage is expected to be Hello World!, which confirms a round
        // trip between the two peers.
        assertEquals("Hello World!", first.sendSyncMessage(second, new MySyncPeerMessage()));
        // Both peers, and second's proxy as seen from first, must name the same special peer for
        // the name PoolTest.
        assertEquals(first.getSpecialPeer("PoolTest"), second.getSpecialPeer("PoolTest"));
        assertEquals(first.getSpecialPeer("PoolTest"), first.getNeighbor(second).getSpecialPeer("PoolTest"));
        // Copying the draw of ten into a set ignores its order and any duplicates; only
        // containment is checked.
        assertTrue(new HashSet<IPeerRef>(first.getRandomPeer(10)).containsAll(List.of(first, second)));
        // second is the only DLPT client hoster, so the filtered draw holds exactly it, once.
        assertEquals(List.of(second), first.getRandomPeer(10, new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.DLPTCLIENTHOSTER}));
        // Repeated ten times, because a single random draw proves little.
        for (int i = 0; i < 10; i++) {
            assertEquals(second, first.getRandomPeer(new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.DLPTCLIENTHOSTER}));
        }
    }

    @Test(timeout = 30000)
    public void aMessageToAStoppedPeerFailsInsteadOfHanging() throws Exception {
        IPeer first = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        IPeer connected = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        IPeer neverConnected = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        assertEquals("Hello World!", first.sendSyncMessage(connected, new MySyncPeerMessage()));
        // connected has already exchanged a message and neverConnected has not. Both must make
        // sendSyncMessage throw BadDistantOperationSbamException rather than block, which the 30 s
        // timeout enforces.
        connected.stop();
        neverConnected.stop();
        for (IPeer gone : new IPeer[]{connected, neverConnected}) {
            try {
                first.sendSyncMessage(gone, new MySyncPeerMessage());
                fail("a message to " + gone + " was answered");
            } catch (BadDistantOperationSbamException expected) {
            }
        }
    }

    @Test
    public void messagesAndProxiesKeepTheirStateWhenRebuilt() throws Exception {
        AskForNewPeerMessage m = new AskForNewPeerMessage(new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.NODEHOSTER});
        m.setNeedToBeAck(true);
        m.increaseLogHop();
        m.increasePhyHop();
        m.setResponse("answer");
        File file = new File("tmp/pooltest_message.xml");
        file.getParentFile().mkdirs();
        // The message is written to a file as well as to a string, so both rebuilding constructors
        // are checked against the same state.
        m.serialize(file);
        // Each copy must keep the uuid, the ack flag, one logical and one physical hop, the
        // response, the start and the timeout.
        for (AskForNewPeerMessage copy : new AskForNewPeerMessage[]{new AskForNewPeerMessage(m.serialize()), new AskForNewPeerMessage(file)}) {
            assertEquals(m.getMsgUuid(), copy.getMsgUuid());
            assertTrue(copy.needToBeAck());
            assertEquals(1, copy.getNbLogHop());
            assertEquals(1, copy.getNbPhyHop());
            assertEquals("answer", copy.getResponse());
            assertEquals(m.getStart(), copy.getStart());
            assertEquals(m.getTimeout(), copy.getTimeout());
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A ProxyAgent with null host and peer goes through Java serialization. After it is
            // read back, its access lock must still work and be held by the thread that took it.
            out.writeObject(new ProxyAgent(null, UUID.randomUUID(), null));
        }
        ProxyAgent proxy = (ProxyAgent) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        proxy.proxyAccessLock();
        assertTrue(proxy.isHeldByCurrentThread());
        proxy.proxyAccessUnlock();
    }

    @Test
    public void aPeerOfAnotherJvmJoinsFromTheWrittenConfig() throws Exception {
        IPeer first = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        AbstractBootstrap.serializeContext(first, "tmp/pooltest_peer.xml", "tmp/pooltest_pf.xml");
        // The second JVM gets this JVM's class path and runs BootNewPeerDemo3 on
        // tmp/pooltest_pf.xml. Its merged output goes to a file for inspection.
        Process other = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "BootNewPeerDemo3", "tmp/pooltest_pf.xml")
                .redirectErrorStream(true).redirectOutput(new File("tmp/pooltest_other.txt")).start();
        try {
            IPeerRef joined = null;
            // Polls at most 100 times, 200 ms apart (about 20 s), for a reachable peer other than
            // first whose reference starts with Ibis_.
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
            // Stopping the joined peer through its proxy must end the other JVM within 30 s. The
            // destroy in finally kills it if anything fails first.
            first.getNeighbor(joined).stop();
            assertTrue("the other JVM did not stop", other.waitFor(30, TimeUnit.SECONDS));
        } finally {
            other.destroy();
        }
    }
}
