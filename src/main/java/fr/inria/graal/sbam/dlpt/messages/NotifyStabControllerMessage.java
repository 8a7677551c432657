package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.messages.UnAckedMessage;
import fr.inria.graal.sbam.core.services.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Unacknowledged notification of a stabilization criterion and a local node count; each one
 * received is appended as a tab-separated line to a log file.
 */
public class NotifyStabControllerMessage extends AbstractPeerMessage implements UnAckedMessage, IPeerMessage {

  protected int stabCrit;
  protected int nbLocalNodes;
  private static Writer logFile;

  public NotifyStabControllerMessage(int _stabCrit, int _nbLocalNodes) {
    stabCrit = _stabCrit;
    nbLocalNodes = _nbLocalNodes;

  }

  public int getNbLocalNodes() {
    return nbLocalNodes;
  }

  public int getStabCrit() {
    return stabCrit;
  }

  /**
   * Process the message
   */
  @Override
  public void processMessage() {
    // WRITE LOGS
    writeLog(this);
  }

  /**
   * Preprocess the message
   */
  @Override
  public void preprocess() {
  }

  /**
   * Writes a line about the given notification to the log file.
   *
   * @param abstractAgentMessage the notification to log
   */
  public synchronized void writeLog(NotifyStabControllerMessage abstractAgentMessage) {
    try {
      // Columns follow the header: time in milliseconds, sender peer, stabCrit, nbLocalNodes.
      // Each line is flushed at once.
      Writer log = getLogFile();
      log.write("" + System.currentTimeMillis() + "\t" + abstractAgentMessage.getSenderPeer() + "\t" + abstractAgentMessage.getStabCrit() + "\t" + abstractAgentMessage.getNbLocalNodes() + "\t" + "\n");
      log.flush();

    } catch (IOException ex) {
      // A write failure is only logged; the notification is dropped.
      Logger.getLogger(NotifyStabControllerMessage.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  /**
   * Opened lazily on first use and shared by every notification of this JVM; FileWriter without
   * append overwrites any existing file, and the header is written once.
   */
  private static synchronized Writer getLogFile() throws IOException {
    if (logFile == null) {
      Utils.mkdir("log");
      logFile = new BufferedWriter(new FileWriter(new File("log/stabNotifications.log")));
      logFile.write("date\t" + "peer\t" + "stabCrit\t" + "nbLocalNodes" + "\t" + "\n");
    }
    return logFile;
  }
}
