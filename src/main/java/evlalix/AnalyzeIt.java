/*
 * Turns one experiment log into a single tab-separated result row. main stores the first five
 * arguments in static fields, prints them as the row's leading columns and builds the log path
 * from them. analyze then reads that log, pairs consecutive timestamps into durations and ends the
 * row with them.
 */
package evlalix;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AnalyzeIt {

	private static String p;
	private static String n;
	private static String t;
	private static String d;
	private static String w;

	private static String filename;
	
	public static void main(String[] args) {

		p = args[0];
		n = args[1];
		t = args[2];
		d = args[3];
		w = args[4];

		// With arguments 1 2 3 4 5 this reads
		// evlalix_results/evlalix_p_n_t_d_w_1_2_3_4_5/experiment.log.
		filename = "evlalix_results/evlalix_p_n_t_d_w_" + p + "_" + n + "_" + t + "_" + d + "_" + w + "/experiment.log";

		System.out.print( p + "\t" + n + "\t" + t + "\t" + d + "\t" + w + "\t");

		analyze();

	}

	private static void analyze() {
		try {
			// Open the file
			FileInputStream fstream = new FileInputStream(filename);
			// Convert our input stream to a BufferedReader
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			// the first line is the header the runner writes
			br.readLine();

			int counter = 0;
			long start = 0;
			long end = 0;
			float duration = 0;
			float insertionDuration = 0;
			List<Float> requestDuration = new ArrayList<Float>();

			while ((strLine = br.readLine()) != null) {
				// first tab-separated field is the timestamp
				long l = Long.parseLong(strLine.split("\t")[0]);
				
				if (counter % 2 == 0) {
					// start
					start = l;
				} else {
					// end
					end = l;
					// For example, start 1000 and end 3500 give 2.5; the first pair (counter 1)
					// becomes the insertion time and every later pair becomes a request time.
					duration = ((float) (end - start) / 1000);
					System.out.println("Start: " + start + ", end: " + end +
							", Duration: " + duration + "sec.");
					
					if (counter == 1) {
						insertionDuration = duration;
					} else {
						requestDuration.add(duration);
					}
				}
				counter++;
			}
			in.close();

			for (Float f : requestDuration) {
				System.out.print(f + "\t");
			}
			// The insertion duration comes last and ends the row; it stays 0.0 when the log has
			// fewer than two data lines.
			System.out.print(insertionDuration + "\n");
		} catch (Exception e) {// Catch exception if any
			// A failure, such as a missing log or a first field that is not a number, only prints
			// a message, and the row gets no newline.
			System.err.println("Error: " + e.getMessage());
		}
	}
}
