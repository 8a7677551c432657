/*
 * Groovysh shell command that prints a greeting to the shell's output stream; execute ignores its
 * arguments and returns null.
 */
import java.util.List;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

class HelloWorld extends CommandSupport {
	
    public HelloWorld(final Groovysh shell, final String name, final String description) {
    	super(shell, name, description);
    }

    @Override
    public Object execute(final List args) {
        shell.getIo().out.println("Hello World!");
        return null;
    }
}
