/*
 * Replays the logs of peers 0 to 39 in date order against one GraphObserverOff.
 * initBufferedReaders opens each Ibis_<i>.log in the given directory and buffers its first line.
 * main then repeatedly picks the peer whose buffered line has the smallest date and takes that
 * line through read, which refills the buffer. It prints the line and has generateEvent call the
 * observer method the line names. A null date marks a peer with nothing left to replay.
 */
package evlalix;

import fr.inria.graal.sbam.core.observation.GraphObserverOff;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class merges the per-peer log files by date and replays them.
 */
public class LogViewer {


	/*
	 * REFLECTION WAY
	 */
	static GraphObserverOff graphObserverOff = new GraphObserverOff();

	/**
	 * The three lists are read together by index: a peer's reader, its buffered line split on '|',
	 * and that line's leading number as a date.
	 */
	static List<BufferedReader> bufferedReaders = new ArrayList<BufferedReader>();
	static List<String[]> lines = new ArrayList<String[]>();
	static List<Long> dates = new ArrayList<Long>();

	/**
	 * Number of log files opened, named Ibis_0.log up to Ibis_39.log.
	 */
	static int nbPeer = 40;
	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) throws InterruptedException {
		// args[0] is used as a plain prefix, so a directory needs its trailing separator; for
		// example, logs/ gives logs/Ibis_0.log.
		initBufferedReaders(args[0]);
		Integer nextIndex;
		// The loop ends once every date is null, meaning every log is used up or could not be
		// opened.
		while ((nextIndex = getNextIndex(dates)) != null) {
			String[] tab = read(nextIndex);
			System.out.print("*** i: " + nextIndex + " ");
			for (int i = 0; i < tab.length; i++) {
				System.out.print(tab[i] + "|");
			}
			System.out.println();
			generateEvent(tab);
			// Together with the 300 ms wait in generateEvent, each replayed line takes at least
			// 400 ms.
			Thread.sleep(100);
		}
	}



	private static void generateEvent(String[] tab) {
		try {
			// tab[4] holds the name of the observer method to call
			Class cl = GraphObserverOff.class;
			Class[] par = {tab.getClass()};
			// The fifth '|' field names a public GraphObserverOff method taking one String[]
			// argument, and the whole split line is passed to it. Reflection failures are only
			// logged, so replay goes on with the next line.
			Method mthd = cl.getMethod(tab[4], par);
			mthd.invoke(graphObserverOff, new Object[] {tab});
			// always wait 300 ms
			Thread.sleep(300);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(LogViewer.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalArgumentException ex) {
			Logger.getLogger(LogViewer.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InvocationTargetException ex) {
			Logger.getLogger(LogViewer.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InterruptedException ex) {
			Logger.getLogger(LogViewer.class.getName()).log(Level.SEVERE, null, ex);
		} catch (NoSuchMethodException ex) {
			Logger.getLogger(LogViewer.class.getName()).log(Level.SEVERE, null, ex);
		} catch (SecurityException ex) {
			Logger.getLogger(LogViewer.class.getName()).log(Level.SEVERE, null, ex);
		}
	}



	private static Integer getNextIndex(List<Long> dates) {
		Integer returnedIndex = null;
		for (int i = 0; i < dates.size(); i++) {
			if (dates.get(i) != null) {
				if (returnedIndex == null) {
					returnedIndex = i;
				} else {
					// Strict less-than keeps the lowest peer index on equal dates; for example,
					// dates [5, null, 3, 3] give index 2.
					if (dates.get(i) < dates.get(returnedIndex)) {
						returnedIndex = i;
					}
				}
			}
		}
		return returnedIndex;
	}

	/**
	 * Advances peer i's buffer: the next line's fields and date replace the old ones, or both
	 * become null at end of file.
	 */
	private static void putLineIntoBuffer(int i) {
		try {
			String strLine;
			if ((strLine = bufferedReaders.get(i).readLine()) != null) {
				String[] tab = strLine.split("\\|");
				dates.set(i, Long.parseLong(tab[0]));
				lines.set(i, tab);
			} else {
				dates.set(i, null);
				lines.set(i, null);
			}
		} catch (IOException ex) {
			Logger.getLogger(LogViewer.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private static void initBufferedReaders(String workingdir) {

		// Open the file
		for (int i = 0; i < nbPeer; i++) {
			FileInputStream fstream = null;
			try {
				//Read File Line By Line
				String logfilename = workingdir + "Ibis_" + i + ".log";

				fstream = new FileInputStream(logfilename);
				// Convert our input stream to a BufferedReader
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				bufferedReaders.add(br);
				try {
					System.out.println("************* get buffer numb... " + i);
					String strLine;
					if ((strLine = bufferedReaders.get(i).readLine()) != null) {
						String[] tab = strLine.split("\\|");
						dates.add(i, Long.parseLong(tab[0]));
						lines.add(i, tab);
					} else {
						dates.add(i, null);
						lines.add(i, null);
					}
				} catch (IOException ex) {
					Logger.getLogger(LogViewer.class.getName()).log(Level.SEVERE, null, ex);
				}
			} catch (FileNotFoundException ex) {
				Logger.getLogger(LogViewer.class.getName()).log(Level.SEVERE, null, ex);
				// keep the lists indexed by peer number
				bufferedReaders.add(null);
				dates.add(null);
				lines.add(null);
			}
		}
	}


	/**
	 * Returns the line buffered for peer i before refilling that slot, so the next getNextIndex
	 * call compares the peer's following line.
	 */
	private static String[] read(int i) {
		String[] ret = lines.get(i);
		putLineIntoBuffer(i);
		return ret;
	}

}
