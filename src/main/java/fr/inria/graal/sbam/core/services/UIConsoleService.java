/*
 * Holds a Groovy shell whose binding exposes the local peer as the variable p, with five custom
 * commands registered, each under a name and a short alias. getInstance keeps one shared console,
 * and the peer passed on later calls is ignored.
 */
package fr.inria.graal.sbam.core.services;

import fr.inria.graal.sbam.core.api.IPeer;

import groovy.lang.Binding;

import java.io.Serializable;

import org.codehaus.groovy.ant.Groovy;
import org.codehaus.groovy.tools.shell.Groovysh;
import org.codehaus.groovy.tools.shell.IO;

public class UIConsoleService implements Serializable {
    Groovysh g;
    Binding binding = new Binding();
    private static transient UIConsoleService INSTANCE = null;
    IPeer localPeer;

    public UIConsoleService(IPeer localPeer) {
        // The shell loads classes through the class loader of the Groovy Ant task and shares this
        // binding, so values given to setVariable become visible to scripts typed in the shell.
        g = new Groovysh(Groovy.class.getClassLoader(), binding, new IO());
        g.register(new HelloWorld(g, "hello", ":hw"));
        g.register(new Flood(g, "flood", ":fl"));
        g.register(new BootNewOne(g, "bootNewOne", ":b1"));
        g.register(new BootNewLocalPeers(g, "bootNewLocalPeers", ":bl"));
        g.register(new BootNewPeers(g, "bootNewPeers", ":bp"));
        this.localPeer = localPeer;
        setVariable("p", localPeer);
    }

    public static final synchronized UIConsoleService getInstance(IPeer localPeer) {
        if (INSTANCE == null) {
            INSTANCE = new UIConsoleService(localPeer);
        }
        return INSTANCE;

    }

    public Groovysh getG() {
        return g;
    }

    public void setVariable(String name, Object value) {
        binding.setVariable(name, value);
    }


}
