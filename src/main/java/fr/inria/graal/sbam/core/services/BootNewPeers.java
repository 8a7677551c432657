/*
 * Groovy shell command that requests new node-hoster peers by message instead of forking them
 * here. It reads an optional count, which defaults to 1, and sends one asynchronous
 * AskForNewPeersMessage from the console's local peer.
 */
package fr.inria.graal.sbam.core.services;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.messages.AskForNewPeersMessage;

import java.util.List;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

class BootNewPeers extends CommandSupport {

    public BootNewPeers(Groovysh shell, String name, String description) {
        super(shell, name, description);
    }

    public Object execute(List list) {

        int nbPeers = 1;
        if (list.size() != 0) {
            // A non-numeric first argument throws NumberFormatException before any message is
            // sent.
            nbPeers = Integer.parseInt((String) list.get(0));
        }
        IPeer p = UIConsoleService.getInstance(null).localPeer;
        // Sent to no receiver: preprocessing the message starts the script that launches the peers.
        p.sendAsyncMessage(null, new AskForNewPeersMessage(new FactoryPeer.PEERGROUP[]{FactoryPeer.PEERGROUP.NODEHOSTER}, nbPeers));
        return null;
    }
}
