/*
 * Spreads twelve keys over two node hosters, gives the nodes random parents, and runs
 * self-stabilization on both until three checks in a row see no node change. It then checks that
 * every parent is the longest proper prefix among all keys, that parent and child links agree,
 * that a non-proxy child is refused without leaving a lock held, and that stabilization
 * notifications are appended to a single log file.
 */
package fr.inria.graal.sbam.dlpt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.messages.NotifyStabControllerMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Nodes linked at random on two peers: self-stabilization converges to the prefix tree, where the
 * parent of each key is the longest other key that prefixes it.
 */
public class SelfStabilizationTest {

    @Test(timeout = 60000)
    public void randomLinksConvergeToThePrefixTree() throws Exception {
        AbstractBootstrap.parseConfiguration(new String[0]);
        AbstractBootstrap.loadIplServer();
        AbstractLocalPeer first = (AbstractLocalPeer) FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        AbstractLocalPeer second = (AbstractLocalPeer) FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        first.getRootNode();
        String[] keys = {"abcd", "b", "abc", "ab", "bca", "bcb", "ac", "c", "abd", "cab", "caa", "bc"};
        for (int i = 0; i < keys.length; i++) {
            // Even indexes go to first and odd ones to second, so parents and children often live
            // on different peers.
            FactoryNode.createOrGetInitializedLocalNode(keys[i], null, i % 2 == 0 ? first : second);
        }
        // Each peer gives its nodes random parents, so the tree must be rebuilt by stabilization
        // alone.
        first.changeParent4ARandomOne();
        second.changeParent4ARandomOne();
        first.startSelfStabilizationProcess();
        second.startSelfStabilizationProcess();

        int stableRounds = 0;
        while (stableRounds < 3) {
            Thread.sleep(300);
            // A round counts as quiet when selfstabNodes returns zero on both peers. Any activity
            // resets the count, so the wait ends after three quiet checks in a row, at least 900
            // ms.
            stableRounds = first.selfstabNodes() + second.selfstabNodes() == 0 ? stableRounds + 1 : 0;
        }

        Set<String> all = new HashSet<String>(first.getLocalNodesUuid().keySet());
        all.addAll(second.getLocalNodesUuid().keySet());
        // all can hold keys beyond the twelve, such as the root's, so only containment is checked.
        assertTrue(all.containsAll(Set.of(keys)));
        for (AbstractLocalPeer p : new AbstractLocalPeer[]{first, second}) {
            for (String key : p.getLocalNodesUuid().keySet()) {
                LocalNode n = p.getNode(key);
                if (key.isEmpty()) {
                    assertTrue(n.getParent().isNull());
                    continue;
                }
                String expected = "";
                for (String other : all) {
                    // For abcd, the candidates ab and abc give abc. For bca, the candidates b and
                    // bc give bc.
                    if (key.startsWith(other) && !key.equals(other) && other.length() > expected.length()) {
                        expected = other;
                    }
                }
                assertEquals("parent of " + key, expected, n.getParent().getKey());
                assertTrue(key + " among its parent's children", n.getParent().childrenContains(n));
                for (INodeRef c : n.getChildren()) {
                    assertTrue(key + " is a prefix of its child " + c.getKey(), c.getKey().startsWith(key));
                }
            }
        }

        // a child that is not a proxy is refused and leaves the children of the node unlocked
        LocalNode abc = first.getNode("abc");
        // abcd is a local node, not a proxy. The second thread can finish only if addChildOneShot
        // released the children lock after refusing it.
        abc.addChildOneShot(first.getNode("abcd"));
        Thread other = new Thread(() -> {
            abc.childrenBrowsingLock();
            abc.childrenBrowsingUnlock();
        });
        other.start();
        other.join(5000);
        assertFalse(other.isAlive());

        // the stabilization notifications of a JVM go to one log, line after line
        new NotifyStabControllerMessage(3, 12).processMessage();
        new NotifyStabControllerMessage(0, 12).processMessage();
        List<String> lines = Files.readAllLines(Path.of("log/stabNotifications.log"));
        assertEquals(3, lines.size());
        assertTrue(lines.get(2).endsWith("\t0\t12\t"));
    }
}
