/*
 * Singleton wrapper around one MRG32k3a stream that every caller shares, drawing uniform doubles,
 * integers and set elements from it. The stream is seeded once, at the first getInstance, either
 * from a line of a status file selected by rngStatusIndex or from a fixed seed. Runs with the same
 * seed and call order therefore repeat.
 */
package fr.inria.graal.sbam.core.services;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import umontreal.ssj.probdist.UniformDist;
import umontreal.ssj.randvar.UniformGen;
import umontreal.ssj.rng.MRG32k3a;

/**
 * Random generation over LEcuyers library.
 * 
 */
public class RNGService {

    private static RNGService INSTANCE = null;
    // Random stream generator to create random inputs.
    private transient MRG32k3a randomStream = new MRG32k3a();
    /**
     * Read only by the constructor, so it must be set before the first getInstance; later changes
     * have no effect.
     */
    private static int rngStatusIndex = 0;

    public static void setRngStatusIndex(int rngStatusIndex) {
        RNGService.rngStatusIndex = rngStatusIndex;
    }

    private RNGService() {
        // Skips rngStatusIndex lines, then reads six ';'-separated longs as the stream seed; for
        // example, index 2 uses the third line.
        String statusFilename = "data/status-period10000000000.txt";
        File statusFile = new File(statusFilename);
        if (statusFile.exists()) {
            try (Scanner scanner = new Scanner(new FileReader(statusFile))) {
                scanner.useDelimiter(";");
                for (int i = rngStatusIndex; i > 0; i--) {
                    scanner.nextLine();
                }
                randomStream.setSeed(
                        new long[]{
                            scanner.nextLong(),
                            scanner.nextLong(),
                            scanner.nextLong(),
                            scanner.nextLong(),
                            scanner.nextLong(),
                            scanner.nextLong()
                        });
            } catch (FileNotFoundException ex) {
                Logger.getLogger(RNGService.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            randomStream.setSeed(new long[]{12345, 12345, 12345, 12345, 12345, 12345});
        }
    }

    public static final synchronized RNGService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RNGService();
        }
        return INSTANCE;
    }

    public MRG32k3a getRandomStream() {
        return getInstance().randomStream;
    }

    /**
     * <b>getRandomInt</b> returns a random int belonging to [<code>min</code> ;
     * <code>max</code>[.
     *
     * @param min
     * @param max
     * @return
     */
    public int getRandomInt(int min, int max) {
        // Floors a uniform draw from [min, max) and caps it at max - 1, so results run from min to
        // max - 1. For min 65 and max 69, a draw of 67.8 gives 67.
        double d = Math.min(max - 1, Math.floor(
                new UniformGen(randomStream,
                new UniformDist(min, max)).nextDouble()));
        return (int) (d);
    }

    public double getRandomDouble(int min, int max) {
        return new UniformGen(randomStream, new UniformDist(min, max)).nextDouble();
    }

    /**
     * <b>getRandomOneFromSet</b> returns a random object among the different
     * objects represented in <code>set</code>.
     *
     * @param <T> the type of the objects represented in <code>set</code>
     * @param set
     * @return
     */
    public <T> T getRandomOneFromSet(Set<T> set) {
        // Each sweep picks each element with probability 1/size and stops at the first hit, and
        // sweeps repeat until one is picked. The set must be non-empty; otherwise ret stays null
        // and the loop does not end.
        T ret = null;
        while (ret == null) {
            for (T e : set) {
                if (getRandomDouble(0, 1) < 1.0 / set.size()) {
                    ret = e;
                    break;
                }
            }
        }
        return ret;
    }
}
