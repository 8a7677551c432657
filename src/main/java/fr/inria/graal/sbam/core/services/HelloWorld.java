/*
 * Groovy shell command that, when executed, prints a greeting line to the shell's output and
 * returns the Integer 4, ignoring its arguments.
 */
package fr.inria.graal.sbam.core.services;

import java.util.List;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

class HelloWorld extends CommandSupport {

    public HelloWorld(Groovysh shell, String name, String description) {
        super(shell, name, description);
    }

    public Object execute(List list) {
        shell.getIo().out.println("Hello World!");
        return new Integer(4);
    }
}
