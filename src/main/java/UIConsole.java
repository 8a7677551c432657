/*
 * Starts an interactive Groovy shell whose binding holds toto set to 8, registers HelloWorld as
 * the hello command, then blocks in run until the shell exits.
 */
import groovy.lang.Binding;

import org.codehaus.groovy.ant.Groovy;
import org.codehaus.groovy.tools.shell.Groovysh;
import org.codehaus.groovy.tools.shell.IO;

public class UIConsole{
	/**
	* MAIN
	*/
	public static void main(String[] args) {
		Binding binding = new Binding();

		Groovysh g = new Groovysh(Groovy.class.getClassLoader(), binding, new IO());
		
		binding.setVariable("toto", 8);
		g.register(new HelloWorld(g, "hello", ":hw"));
		
		g.run((String) null);
	}
}
