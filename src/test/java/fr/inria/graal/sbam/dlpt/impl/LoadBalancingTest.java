/*
 * Puts ten loaded keys on one node hoster, leaves a second one empty, and runs
 * LoadBalancingProcess on the first with a 200 ms period. It waits until each peer holds five
 * loaded nodes, then checks that no key was lost or duplicated and that each moved node kept its
 * single resource.
 */
package fr.inria.graal.sbam.dlpt.impl;

import static org.junit.Assert.assertEquals;

import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * A peer holding all the loaded nodes hands half of them to the other node hoster, resources
 * and all.
 */
public class LoadBalancingTest {

    @Test(timeout = 60000)
    public void loadedNodesMoveUntilCountsEvenOut() throws Exception {
        AbstractBootstrap.parseConfiguration(new String[0]);
        AbstractBootstrap.loadIplServer();
        AbstractLocalPeer loaded = (AbstractLocalPeer) FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        AbstractLocalPeer empty = (AbstractLocalPeer) FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        // The root is fetched on the loaded peer before the keys are added. balance never hands
        // the root over.
        loaded.getRootNode();
        Set<String> keys = new TreeSet<String>(List.of("a", "ab", "abc", "b", "ba", "bb", "c", "ca", "cb", "cc"));
        for (String key : keys) {
            FactoryNode.createOrGetInitializedLocalNode(key, null, loaded).addResource("r-" + key);
        }
        LoadBalancingProcess.LOADBALANCINGPERIOD = 200;
        loaded.loadProcess(new LoadBalancingProcess());

        // From 10 against 0, balance moves nodes until the gap drops below two, which is 5 against
        // 5. If that never happens, the loop relies on the 60 s timeout.
        while (loaded.getAllNotEmptyKeys().size() != 5 || empty.getAllNotEmptyKeys().size() != 5) {
            Thread.sleep(100);
        }
        Set<String> both = new TreeSet<String>(loaded.getAllNotEmptyKeys());
        both.addAll(empty.getAllNotEmptyKeys());
        assertEquals(keys, both);
        for (String key : empty.getAllNotEmptyKeys()) {
            assertEquals(List.of("r-" + key), empty.getNode(key).getResources());
        }
    }
}
