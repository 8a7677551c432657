/*
 * Peer message that carries a node reference n; processMessage always throws
 * UnsupportedOperationException and preprocess does nothing.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.dlpt.api.INodeRef;

public class IsSubRootMessage extends AbstractPeerMessage implements IPeerMessage {

  INodeRef n;

  public IsSubRootMessage(INodeRef _n) {
    this.n = _n;
  }

  @Override
  public void preprocess() {
    // nothing to do...
  }

  @Override
  public void processMessage() {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
