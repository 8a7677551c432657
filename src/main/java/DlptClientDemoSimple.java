/*
 * Minimal client round trip: it stores "World" under key "Hello" with the sequential put, then
 * reads back everything under that key and prints it. There is no exception handling and no exit
 * call.
 */
import fr.inria.graal.sbam.dlpt.api.IClient;
import fr.inria.graal.sbam.dlpt.impl.DlptCLientFactory;

import java.io.Serializable;
import java.util.Collection;

public class DlptClientDemoSimple {

	public static void main(String[] args) {

			System.out.println("Creating DLPT client...");
			IClient client = DlptCLientFactory.createClientWithTestPf();
			System.out.println("done.");

			String s = "Hello";
			System.out.println("Adding resource");
			// The resource comes first and the key second, matching the argument order of
			// getResources, which takes only the key.
			client.putResourcesSeq("World", s);
			
			System.out.println("done.");

			System.out.println("Getting resources...");
			// We get all the resources with the key 'Hello'
			Collection<Serializable> results = client.getResources(s);
			System.out.println("  Serializable Ojects indexed by '" + s + "' are '" + results + "'.");
			System.out.println("done.");
		}

}
