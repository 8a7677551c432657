/*
 * Groovy shell command that forks node-hoster proxy peers from the console's local peer. An
 * optional first argument gives the count, which defaults to 1. A SbamException on one creation is
 * logged, and the loop goes on with the remaining peers.
 */
package fr.inria.graal.sbam.core.services;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.impl.SbamException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

class BootNewLocalPeers extends CommandSupport {

    public BootNewLocalPeers(Groovysh shell, String name, String description) {
        super(shell, name, description);
    }

    public Object execute(List list) {

        int nbPeers = 1;
        if (list.size() != 0) {
            // A non-numeric argument throws NumberFormatException out of execute. A count of zero
            // or less creates no peers.
            nbPeers = Integer.parseInt((String) list.get(0));
        }

        IPeer p = UIConsoleService.getInstance(null).localPeer;
        for (int i = 0; i < nbPeers; i++) {
            try {
                FactoryPeer.createForkedProxyPeerNodeHoster(p);

            } catch (SbamException ex) {
                Logger.getLogger(BootNewOne.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return null;
    }
}
