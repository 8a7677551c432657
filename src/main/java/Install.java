/*
 * Creates data and then data/bin, parent first, and copies ask_for_new_peer.sh into data/bin.
 */
import fr.inria.graal.sbam.core.services.Utils;

import java.io.IOException;

public class Install {

	/**
	 * Root of all installation methods  
	 */
	public static void main(String[] args) throws IOException {
		Utils.mkdir("data");
		Utils.mkdir("data/bin");
		Utils.cp("ask_for_new_peer.sh", "data/bin/ask_for_new_peer.sh", Install.class);
	}
	
	
	
}
