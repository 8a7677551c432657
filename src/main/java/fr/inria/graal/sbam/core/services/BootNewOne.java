/*
 * Groovy shell command that forks one node-hoster proxy peer from the console's local peer and
 * returns it to the shell. It ignores any arguments. It returns null when creation fails with
 * SbamException, which is logged.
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

class BootNewOne extends CommandSupport {

    public BootNewOne(Groovysh shell, String name, String description) {
        super(shell, name, description);
    }

    public Object execute(List list) {
        IPeer proxy = null;
        try {
            IPeer p = UIConsoleService.getInstance(null).localPeer;
            proxy = FactoryPeer.createForkedProxyPeerNodeHoster(p);
        } catch (SbamException ex) {
            Logger.getLogger(BootNewOne.class.getName()).log(Level.SEVERE, null, ex);
        }
        return proxy;
    }
}
