/*
 * Writes distinct random names, one per line, for each size in serviceSizes. Each name has a
 * length from 1 to deep and is drawn over wide letters starting at code 65. Each pass scans depths
 * upward and stops at the first depth i whose draw falls below wide^i / card, so long names are
 * favoured. A pass where no depth hits adds nothing and the loop simply tries again. The output
 * file name encodes deep, wide and the requested count.
 */
import fr.inria.graal.sbam.core.services.InsertionFlooderService;
import fr.inria.graal.sbam.core.services.RNGService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GenerateServiceFiles {

	/**
	 * Generate service files of given depth and taxonomy/branchs.
	 */
	public static void main(String[] args) throws FileNotFoundException,
			InterruptedException, IOException {
		int[] serviceSizes = {2560000};
		// services is declared outside the size loop, so names from one size would stay in the
		// list and count toward the next target.
		List<String> services = new ArrayList<String>();
		int deep = 25;
		int wide = 2;
		for (int nbServices : serviceSizes){
			// FileWriter truncates any existing file, and the data directory must already exist
			// for it to open.
			BufferedWriter serviceFile = new BufferedWriter(new FileWriter(new File("data/d_w_n_"+deep+"_"+wide+"_"+nbServices+"_keys.txt")));
			long card = InsertionFlooderService.getCard(
					deep,
					wide);
			System.out.println("Tree size: "+ card +" nodes.");
			// When more names are asked for than card - 1, the target is lowered to half of card.
			if (nbServices > card - 1)
			{
				Logger.getLogger(InsertionFlooderService.class.getName()).log(
							Level.WARNING,
							"Too many different service names asked."
					);
				nbServices = (int)card/2;
			}
			while (services.size() < nbServices) {
				for (int i=1; i<=deep; i++)
				{
					// probability to get one under random depth
					double proba = Math.pow(
							wide
							, i)
							/ card;
					if (RNGService.getInstance().getRandomDouble(0,1) < proba)
					{
						char[] chars = new char[i];
						for (int j=0; j<i; j++)
							chars[j] = (char)RNGService.getInstance().getRandomInt(65, 65+wide);
						String s = new String(chars);
						// contains scans the whole list on every draw, so each check grows with
						// the number of names already kept.
						if ( ! services.contains(s))
						{
							services.add(s);
							serviceFile.write(s);
							serviceFile.newLine();
						}
						// The depth loop stops after the first hit even when the name was a
						// duplicate, so that pass adds nothing.
						break; // out of the depth loop
					}
				}
				// This test runs after every pass. When passes add nothing while the size is a
				// multiple of 1000, the flush and message repeat.
				if (services.size() % 1000 == 0)
				{
					serviceFile.flush();
					System.out.println(services.size() + " ever generated.");
				}
			}
			serviceFile.close();
		}
	}

}
