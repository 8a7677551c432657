/*
 * Integration test that installs the data files, starts the registry server and a local node
 * hoster, then has FactoryPeer fork a node hoster into another process. It checks that the fork is
 * a different peer, that it is reachable and that it appears in the first peer's random draw of
 * ten, then stops it.
 */
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;

import org.junit.Test;

/**
 * A peer forked through data/bin/ask_for_new_peer.sh (BootNewPeer in another JVM, from
 * dist/sbam.jar) acknowledges the request and answers as a neighbour.
 */
public class ForkedPeerIT {

    @Test(timeout = 90000)
    public void forkedPeerAcknowledgesAndAnswers() throws Exception {
        Install.main(new String[0]);
        AbstractBootstrap.parseConfiguration(new String[0]);
        AbstractBootstrap.loadIplServer();
        IPeer first = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        IPeer forked = FactoryPeer.createForkedProxyPeerNodeHoster(first);
        assertNotEquals(first, forked);
        assertTrue(forked.isReachable());
        assertTrue(first.getRandomPeer(10).contains(forked));
        forked.stop();
    }
}
