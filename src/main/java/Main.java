/*
 * Exercises an OAR REST client: it authenticates, submits one container job, waits five seconds,
 * then fetches that job's info and prints the job before and after. The static wrappers delegate
 * each call to the single shared client.
 */
import fr.inria.graal.oarrestclient.AbstractOarJob;
import fr.inria.graal.oarrestclient.OarContainerJob;
import fr.inria.graal.oarrestclient.OarInnerJob;
import fr.inria.graal.oarrestclient.OarRestClient;

public class Main {
	/**
	 * Used by every wrapper method; it is assigned only in main, so a wrapper called before that
	 * reads a null field.
	 */
	static OarRestClient cRest;
	
	private static String host = "oar.example";
	private static String username = "kameleon";
	private static String password = "<password>";

	public static void main(String[] args) throws InterruptedException{
		//Authentification + generation des requetes oar-server
		cRest = new OarRestClient(host, username, password);
		// Sends the client's output to standard output, alongside the prints below.
		cRest.setPrintstream(System.out);
				
		//Json de souscription
		OarContainerJob oarcj = new OarContainerJob(2, 4, 2, "00:10:00");
		
		AbstractOarJob job = submitContainerJob(oarcj);
		System.out.println("Submiting job...\n" + job);
		//SLEEP
		Thread.sleep(5000);
		//info
		System.out.println("Getting info for job..."+"\n" + job);
		// The returned value is not kept; the following print shows the same job object as before.
		getJobInfo(job);
		
		System.out.println("\n\n\n\n\n\n\n\ninfos:\n" + job);
		//SLEEP
		Thread.sleep(1000);

	}
	
	public static AbstractOarJob submitInnerJob(OarInnerJob oarij){
		return cRest.postJob(oarij);
		
	}
	public static AbstractOarJob submitContainerJob(OarContainerJob oarcj){
		return cRest.postJob(oarcj);
		
	}


	private static AbstractOarJob getJobInfo(AbstractOarJob job) {
		return cRest.getJobInfo(job);
	}
	
	private static AbstractOarJob deleteJob(AbstractOarJob job) {
		return cRest.deleteJob(job);
	}
}
