/*
 * Process-wide singleton that writes tab-separated experiment measurements to files under log/.
 * Each named logger maps to one BufferedWriter opened lazily on first use. The default writer goes
 * to log/experiment.log and starts with a header row. Every public method is synchronized on the
 * instance, so lines from different threads do not interleave. Output stays buffered until a flush
 * method is called, and IOExceptions are logged rather than thrown.
 */
package fr.inria.graal.sbam.experiments;

import fr.inria.graal.sbam.core.services.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExperimentLogger {

    /**
     * Caches one writer per logger name; the default writer is stored under the key "default".
     */
    private transient Map<String, BufferedWriter> loggers = new HashMap<>();
    private static ExperimentLogger INSTANCE = null;

    public static synchronized final ExperimentLogger getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ExperimentLogger();
        }
        return INSTANCE;
    }

    public synchronized void writeLog(ILoggable loggable) {
        //get default writer
        writeLog(loggable, getDefaultLogFile());
    }

    public synchronized void writeLog(ILoggable loggable, BufferedWriter buf) {
        try {
            // The line holds the timestamp, the duration (end minus start), the class simple name
            // joined directly to the label with no separator, then the three hop counts. For start
            // 100 and end 250, the duration column is 150.
            buf.write((System.currentTimeMillis())
                    + "\t" + (loggable.getEnd() - loggable.getStart())
                    + "\t" + loggable.getClass().getSimpleName() + loggable.getLabel()
                    + "\t" + loggable.getNbLogHop()
                    + "\t" + loggable.getNbPhyHop()
                    + "\t" + loggable.getNbFwd()
                    + "\t" + "\n");
        } catch (IOException ex) {
            Logger.getLogger(ExperimentLogger.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public synchronized void writeLog(String logger, Object... values) {
        try {
            BufferedWriter buf = getLogFile(logger);
            // With no values, the line holds only the timestamp.
            StringBuilder sb = new StringBuilder(Long.toString(System.currentTimeMillis()));
            for (int i = 0; i < values.length; i++) {
                sb.append("\t").append(values[i]);
            }
            sb.append("\n");
            buf.write(sb.toString());
        } catch (IOException ex) {
            Logger.getLogger(ExperimentLogger.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public synchronized void flushLog() {
        flushLog(getDefaultLogFile());
    }

    public synchronized void flushLog(BufferedWriter buf) {
        try {
            buf.flush();
        } catch (IOException ex) {
            Logger.getLogger(ExperimentLogger.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Flushes every cached writer, including the default one; one writer's IOException is logged
     * and the loop continues with the rest.
     */
    public synchronized void flushAll() {
        for (BufferedWriter bw : loggers.values()) {
            try {
                bw.flush();
            } catch (IOException ex) {
                Logger.getLogger(ExperimentLogger.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public synchronized void flushLog(String logger) {
        flushLog(getLogFile(logger));
    }

    /**
     * Only the default writer is closed, and it stays in the map, so later writes to it raise
     * IOException, which is then logged.
     */
    public synchronized void closeLog() {
        try {
            getDefaultLogFile().close();
        } catch (IOException ex) {
            Logger.getLogger(ExperimentLogger.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private synchronized BufferedWriter getLogFile(String logFileName) {
        BufferedWriter logFile = loggers.get(logFileName);
        // On a cache miss, a failure to open the file is logged, nothing is cached and null is
        // returned, so the next call tries again.
        if (logFile == null) {
            try {
                Utils.mkdir("log");
                logFile = new BufferedWriter(new FileWriter(new File("log/" + logFileName + ".log")));
                loggers.put(logFileName, logFile);
            } catch (IOException ex) {
                Logger.getLogger(ExperimentLogger.class.getName()).log(Level.SEVERE, null, ex);

            }
        }
        return logFile;
    }

    private synchronized BufferedWriter getDefaultLogFile() {
        // This lookup shares the map with getLogFile, so a custom logger named "default" gets the
        // same writer, and whichever method is called first decides the file and whether the
        // header is written.
        BufferedWriter logFile = loggers.get("default");
        if (logFile == null) {
            try {
                Utils.mkdir("log");
                logFile = new BufferedWriter(new FileWriter(new File("log/experiment.log")));
                loggers.put("default", logFile);
                // The header is written and flushed only when the writer is created; FileWriter
                // without append truncates any previous experiment.log.
                logFile.write("date\tduration\tClass\tnbLogHop\tnbPhyHop\tnbFwd\t" + "\n");
                logFile.flush();
            } catch (IOException ex) {
                Logger.getLogger(ExperimentLogger.class.getName()).log(Level.SEVERE, null, ex);

            }
        }
        return logFile;
    }
}
