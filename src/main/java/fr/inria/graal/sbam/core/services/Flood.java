package fr.inria.graal.sbam.core.services;

import java.util.List;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * Runs the shell command "p.floodRandom(1)" a given number of times, default 1; each call inserts
 * one service.
 */
class Flood extends CommandSupport {

    public Flood(Groovysh shell, String name, String description) {
        super(shell, name, description);
    }

    public Object execute(List list) {
        int nbServiceToBeInserted = 1;
        // If there are more than one service to be inserted
        if (list.size() != 0) {
            // The count must parse as an int, or NumberFormatException escapes execute.
            nbServiceToBeInserted = Integer.parseInt((String) list.get(0));
        }

        // Then run from shell
        for (int i = 0; i < nbServiceToBeInserted; i++) {
            shell.execute("p.floodRandom(1)");
        }

        return null;
    }
}
