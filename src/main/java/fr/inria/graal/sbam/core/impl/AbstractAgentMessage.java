/*
 * Base for messages aimed at one agent on some peer. Before sending, preprocess replaces a proxy
 * receiver with a new ProxyAgent built for the local peer. If the current thread holds the old
 * proxy's lock, it releases it. On arrival, processMessage replaces the receiver reference with
 * the agent actually registered on the receiving peer, so subclass logic then works on the live
 * agent. toString prints a framed summary of class name, hop counts and duration.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IAgentMessage;
import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.experiments.ILoggable;

import java.io.File;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractAgentMessage extends AbstractPeerMessage implements IAgentMessage, ILoggable {

  protected IAgentRef senderAgent;
  protected IAgentRef receiverAgent;
  /**
   * Transient, so it is null again after deserialization and is recreated lazily by
   * getPrintstream.
   */
  protected transient PrintStream printstream;

  public AbstractAgentMessage(IAgentRef senderAgent, IAgentRef receiverAgent) {
    this.senderAgent = senderAgent;
    this.receiverAgent = receiverAgent;
  }

  /**
   * Synchronized so concurrent callers create at most one stream; if opening fails the error is
   * logged and null is returned.
   */
  public synchronized PrintStream getPrintstream() {
    if (printstream == null) {
      try {
        printstream = new PrintStream(new File("/dev/null"));
      } catch (Exception ex) {
      Logger.getLogger(AbstractAgentMessage.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    return printstream;
  }

  @Override
  public void preprocess() {
    if (receiverAgent instanceof AbstractProxyAgent) {
      AbstractProxyAgent ra = AbstractProxyAgent.class.cast(receiverAgent);
      receiverAgent = new ProxyAgent(receiverAgent.getHost(), receiverAgent.getUuid(), localPeer);
      // Checked so that only the thread holding the proxy's lock attempts to unlock it.
      if (ra.isHeldByCurrentThread()) {
        ra.proxyAccessUnlock();
      }
    }
  }

  @Override
  public IAgentRef getReceiverAgent() {
    return receiverAgent;
  }

  public IAgentRef getSenderAgent() {
    return senderAgent;
  }

  public void setReceiverAgent(IAgentRef receiverAgent) {
    this.receiverAgent = receiverAgent;
  }

  @Override
  public void processMessage() {
    try {
      // localPeer must already be set and be an IAgentHoster or the cast fails; an unknown UUID
      // only logs a warning and leaves receiverAgent as it was.
      receiverAgent = IAgentHoster.class.cast(localPeer).getLocalAgent(receiverAgent.getUuid());
    } catch (UnreferencedAgentSbamException ex) {
      Logger.getLogger(AbstractAgentMessage.class.getName()).log(Level.WARNING, ex.getMessage(), ex);
    }
  }
  private String label = "";

  @Override
  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /**
 * <b>Private parameter : </b> message class name <br/>
 */
  @Override
  final public String toString() {
    // Final so every subclass keeps the begin, info, end layout; subclasses change the output by
    // overriding the public toString_ parts.
    return toString_BEGIN()
            + toString_INFO()
            + toString_END();
  }

  public String toString_INFO() {
    String str = "";
    str += "| " + "nb. log. hop. " + getNbLogHop() + "\n";
    str += "| " + "nb. phy. hop. " + getNbPhyHop() + "\n";
    return str;
  }

  public String toString_BEGIN() {
    String str = "";
    str += "------------------------------+\n";
    str += "| " + "Class........ " + getClass().getSimpleName() + "\n";
    return str;
  }

  public String toString_END() {
    String str = "";
    // Uses start from construction and end from setEnd; for example, start 1000 and end 1250 print
    // 250 ms.
    str += "| " + "duration..... " + (end - start) + " ms\n";
    str += "+------------------------------+\n";
    return str;
  }
}
