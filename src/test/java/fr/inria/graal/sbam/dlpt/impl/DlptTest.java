/*
 * Starts the registry, one node hoster and one DLPT client peer, inserts resources under four keys
 * through the client and reads them back. It then checks the shape of the tree by finding which
 * peer holds each node and reading its parent's key.
 */
package fr.inria.graal.sbam.dlpt.impl;

import static org.junit.Assert.assertEquals;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.dlpt.api.IClient;

import java.util.List;

import org.junit.Test;

/**
 * Insertion and retrieval queries travelling through the peers' own messages, from a DLPT client.
 */
public class DlptTest {

    @Test
    public void insertedKeysBuildThePrefixTreeAndAreRetrieved() throws Exception {
        AbstractBootstrap.parseConfiguration(new String[0]);
        AbstractBootstrap.loadIplServer();
        IPeer hoster = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER);
        IPeer clientPeer = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.DLPTCLIENTHOSTER);
        IClient client = DlptCLientFactory.createClient(clientPeer);

        for (String key : new String[]{"abc", "abd", "b", "ab"}) {
            // Each first insertion must return 0. With the order abc, abd, b, ab, the node ab
            // already exists as the common prefix of abc and abd when ab is inserted.
            assertEquals(Integer.valueOf(0), client.putResourcesSeq("r-" + key, key));
        }
        // A second resource on an existing key is kept alongside the first, and getResources lists
        // both in insertion order.
        client.putResourcesSeq("r-abc2", "abc");

        assertEquals(List.of("r-abc", "r-abc2"), client.getResources("abc"));
        assertEquals(List.of("r-abd"), client.getResources("abd"));
        assertEquals(List.of("r-ab"), client.getResources("ab"));
        assertEquals(List.of("r-b"), client.getResources("b"));
        // Keys that were never given a resource return an empty list, whether or not a node exists
        // for them.
        assertEquals(List.of(), client.getResources("a"));
        assertEquals(List.of(), client.getResources("abcd"));
        assertEquals(List.of(), client.getResources("zz"));

        // "abd" came after "abc": their common prefix "ab" was made as their parent
        assertEquals("ab", parentKey("abc", hoster, clientPeer));
        assertEquals("ab", parentKey("abd", hoster, clientPeer));
        // ab and b have no inserted proper prefix, so their parent is the root, whose key is the
        // empty string.
        assertEquals("", parentKey("ab", hoster, clientPeer));
        assertEquals("", parentKey("b", hoster, clientPeer));
    }

    /**
     * Searches the given peers in order for the one whose local nodes include key, and returns the
     * key of that node's parent. It fails the test if no peer hosts the key.
     */
    static String parentKey(String key, IPeer... peers) throws Exception {
        for (IPeer p : peers) {
            if (((AbstractLocalPeer) p).getLocalNodesUuid().containsKey(key)) {
                return ((AbstractLocalPeer) p).getNode(key).getParent().getKey();
            }
        }
        throw new AssertionError("no node " + key);
    }
}
