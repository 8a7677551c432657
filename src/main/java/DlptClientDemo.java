/*
 * Creates a DLPT client on the test platform and stores one resource string under each of 100
 * random service names. It then looks each name up and prints the result. Any throwable prints its
 * stack trace and exits with status 1; success exits with 0.
 */
import fr.inria.graal.sbam.core.services.InsertionFlooderService;
import fr.inria.graal.sbam.dlpt.api.IClient;
import fr.inria.graal.sbam.dlpt.impl.DlptCLientFactory;

import java.io.Serializable;
import java.util.List;

public class DlptClientDemo {

	public static void main(String[] args) throws InterruptedException {
		try{

			System.out.println("Creating DLPT client...");
			IClient client = DlptCLientFactory.createClientWithTestPf();
			System.out.println("done.");

			// Names come from the same flooder service the bootstrap demos use, called here with
			// only a count.
			List<String> keys = InsertionFlooderService.getInstance().getRandomServices(100);

			System.out.println("Adding resource");
			for (String s : keys) {
				System.out.println("  inserting " + s + "...");
				// putResources takes the resource first and the key second, so every key indexes
				// the same string.
				client.putResources("anySerializableResource", s);
			}
			System.out.println("done.");

			System.out.println("Getting resources...");
			for (String s : keys) {
				List<Serializable> r = client.getResources(s);
				System.out.println("  resources indexed with " + s + " are " + r);
			}
			System.out.println("done.");

		}catch (Throwable e ) {
			e.printStackTrace();
			System.exit(1);
		}
	// System.exit(0) runs only when the try block finished, because the catch exits first with
	// status 1.
	System.exit(0);
	}

}
