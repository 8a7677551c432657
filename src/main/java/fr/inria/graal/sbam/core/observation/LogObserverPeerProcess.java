/*
 * Observer process that appends one line per observed change to a per-peer log file. Every
 * callback writes the same record, whatever the state: the current time in milliseconds, the
 * state, the element key, the class name and the name of the calling callback, separated by '|'.
 * The file is opened lazily under the home directory taken from the config service, unless a
 * stream was set with setPrintStream first.
 */
package fr.inria.graal.sbam.core.observation;

import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogObserverPeerProcess extends AbstractObserverPeerProcess {

    /**
     * Excluded from serialization; getPrintStreamInstance creates a new stream whenever this is
     * null.
     */
    transient protected PrintStream printStream;

    public void setPrintStream(PrintStream printStream) {
        this.printStream = printStream;
    }

    public LogObserverPeerProcess() {
    }

    /**
     * If nothing has been logged yet, closing first opens the log file.
     */
    public void stop() {
        getPrintStreamInstance().close();
    }

    /**
     * On common JVMs stack index 0 is getStackTrace and 1 is logIt, so index 2 names the callback
     * that called logIt. Example line:
     * <millis>|UP|a§b|fr.inria.graal.sbam.core.observation.EdgeObservable|addObservableToView.
     */
    public void logIt(AbstractObservable o) {
        getPrintStreamInstance().println(System.currentTimeMillis()
                + "|" + o.getState()
                + "|" + o.toString()
                + "|" + o.getClass().getName()
                + "|" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * Example: a peer whose toString is "peer 1" logs to <home>log/peer_1.log, with spaces turned
     * into underscores; the log directory is created first. If the file cannot be opened, the
     * error is logged and null is returned, so the next call tries again.
     */
    private PrintStream getPrintStreamInstance() {
        if (printStream == null) {
            try {
                String logfilename = PfConfigService.getInstance().getSpadesHome()
                        + "log/"
                        + peer.toString().replace(" ", "_") + ".log";
                Utils.mkdir(PfConfigService.getInstance().getSpadesHome() + "log");
                printStream = new PrintStream(new File(logfilename));
                Logger.getLogger(LogObserverPeerProcess.class.getName()).log(Level.INFO, "Logfile name: " + logfilename);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(LogObserverPeerProcess.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return printStream;
    }

    /**
     * Only the add and remove callbacks are synchronized on this process; the other callbacks
     * write without that lock.
     */
    public synchronized void addObservableToView(AbstractObservable o) {
        logIt(o);
    }

    public synchronized void removeObservableFromView(AbstractObservable o) {
        logIt(o);
    }

    public void setObservableAsNodeHost(VerticeObservable o) {
        logIt(o);
    }

    public void setObservableAsNode(VerticeObservable o) {
        logIt(o);
    }

    public void setObservableAsResized(VerticeObservable o) {
        logIt(o);
    }

    public void setObservableAsOrange(VerticeObservable o) {
        logIt(o);
    }

    public void setObservableAsPjScheduler(VerticeObservable o) {
        logIt(o);
    }

    public void setObservableAsUjScheduler(VerticeObservable o) {
        logIt(o);
    }

    public void setObservableAsHostBy(EdgeObservable o) {
        logIt(o);
    }

    public void setObservableAsNodeToNode(EdgeObservable o) {
        logIt(o);
    }

    public void setObservableAsPjSchedToNode(EdgeObservable o) {
        logIt(o);
    }

    public void setObservableAsUjSchedToNode(EdgeObservable o) {
        logIt(o);
    }

    public void setObservableAsStable(VerticeObservable o) {
        logIt(o);
    }

    public void setObservableAsUnstable(VerticeObservable o) {
        logIt(o);
    }

}
