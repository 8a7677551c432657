/*
 * Peer message whose processMessage always throws UnsupportedOperationException, while preprocess
 * does nothing.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;

public class IsNodeHosterMessage extends AbstractPeerMessage implements IPeerMessage {

  /**
   * Process the message
   */
  @Override
  public void processMessage() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Preprocess the message
   */
  @Override
  public void preprocess() {
  }
}
