/*
 * Runs each experiment main class in a fresh JVM. Each JVM works in a newly emptied
 * target/experiments subfolder seeded with a data file of random keys, and the test then reads the
 * log/experiment.log it writes. RunPilot2 runs to completion and its log is fed to AnalyzeIt. The
 * obvirio and alterex runners are watched for marker files and killed when done or on failure.
 */
package fr.inria.graal.sbam.experiments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Each runner family, started with no argument in a JVM of its own and a folder of its own, runs
 * its experiment and writes its log/experiment.log rows; AnalyzeIt pairs the rows of RunPilot2.
 */
public class ExperimentRunnersTest {

    private static File folder(String name) throws IOException {
        File dir = new File("target/experiments/" + name);
        // Paths are deleted deepest first by sorting in reverse, because File.delete removes a
        // folder only once it is empty.
        if (dir.exists()) {
            Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        new File(dir, "data").mkdirs();
        // The fixed seed makes the 20000 keys the same on every run.
        Random random = new Random(7);
        try (PrintWriter keys = new PrintWriter(new File(dir, "data/d_w_n_25_2_2560000_keys.txt"))) {
            for (int i = 0; i < 20000; i++) {
                StringBuilder key = new StringBuilder();
                // 1 + nextInt(25) gives lengths from 1 to 25, and each letter is A or B.
                for (int j = 1 + random.nextInt(25); j > 0; j--) {
                    key.append(random.nextBoolean() ? 'A' : 'B');
                }
                keys.println(key);
            }
        }
        return dir;
    }

    private static Process run(File dir, String... command) throws IOException {
        StringBuilder classPath = new StringBuilder();
        // Entries are made absolute because the child starts in dir, where relative class-path
        // entries would not resolve.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
        }
        // --add-opens lets code in unnamed modules reach into java.util by reflection in the child
        // JVM.
        String[] java = {"java", "--add-opens", "java.base/java.util=ALL-UNNAMED", "-cp", classPath.toString()};
        String[] all = new String[java.length + command.length];
        System.arraycopy(java, 0, all, 0, java.length);
        System.arraycopy(command, 0, all, java.length, command.length);
        // The child runs in dir, so its relative paths such as log/ and data/ land in the test
        // folder. Its merged output goes to out.txt.
        return new ProcessBuilder(all).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
    }

    private static void waitFor(File dir, String prefix, long seconds) throws InterruptedException {
        // Polls every 200 ms until a name in dir starts with prefix or the time runs out. A folder
        // that does not exist yet lists as null and counts as not written.
        for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end;) {
            String[] names = dir.list((d, name) -> name.startsWith(prefix));
            if (names != null && names.length > 0) {
                return;
            }
            Thread.sleep(200);
        }
        throw new AssertionError(prefix + "* not written in " + dir);
    }

    private static long rows(File dir, String kind) throws IOException {
        // Counts the lines that contain a tab followed by kind, anywhere in the line.
        return Files.readAllLines(new File(dir, "log/experiment.log").toPath()).stream().filter(l -> l.contains("\t" + kind)).count();
    }

    @Test(timeout = 120000)
    public void evlalixRunPilot2RetrievesWhatItInsertedAndAnalyzeItPairsItsRows() throws Exception {
        File dir = folder("evlalix");
        assertEquals(0, run(dir, "evlalix.RunPilot2").waitFor());
        assertTrue(new File(dir, "end.txt").exists());
        // RunPilot2 is expected to log one insertion row and 200 retrieval rows.
        assertEquals(1, rows(dir, "HierarchicalInsertionMessage"));
        assertEquals(200, rows(dir, "RetrieveQuery"));

        // AnalyzeIt gets the same five numbers that name this results folder, and reads the
        // experiment.log copied into it.
        File results = new File(dir, "evlalix_results/evlalix_p_n_t_d_w_5_500_200_18_2");
        results.mkdirs();
        Files.copy(new File(dir, "log/experiment.log").toPath(), new File(results, "experiment.log").toPath());
        assertEquals(0, run(dir, "evlalix.AnalyzeIt", "5", "500", "200", "18", "2").waitFor());
        List<String> out = Files.readAllLines(new File(dir, "out.txt").toPath());
        assertTrue(out.get(0), out.get(0).startsWith("5\t500\t200\t18\t2\tStart: "));
        // 203 rows give 101 pairs: the insertion, then 100 request durations
        assertEquals(101, out.get(out.size() - 1).split("\t").length);
    }

    @Test(timeout = 180000)
    public void obvirioRunLambdaPeerInsertsThenRunsItsPifs() throws Exception {
        File dir = folder("obvirio");
        Process p = run(dir, "obvirio.RunLambdaPeer");
        try {
            // Waits up to 170 s for end.txt. The process is killed in finally whether or not it
            // has exited, and reaped for up to 10 s.
            waitFor(dir, "end.txt", 170);
            assertTrue(new File(dir, "pilot.txt").exists());
            assertTrue(rows(dir, "InsertionQuery") > 100);
            assertEquals(20, rows(dir, "ExpNotCollPif_nbPif_20"));
        } finally {
            p.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test(timeout = 120000)
    public void alterexRunLambdaPeerInsertsThenStabilizesAndRetrieves() throws Exception {
        File dir = folder("alterex");
        Process p = run(dir, "alterex.RunLambdaPeer");
        try {
            // retrieve_ files must appear under log first, then selfstab_ files within a further
            // 10 s.
            waitFor(new File(dir, "log"), "retrieve_", 110);
            assertEquals(1, rows(dir, "GetListOfServicesFromFile"));
            assertTrue(rows(dir, "InsertionQuery") >= 1);
            waitFor(new File(dir, "log"), "selfstab_", 10);
        } finally {
            p.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
    }
}
