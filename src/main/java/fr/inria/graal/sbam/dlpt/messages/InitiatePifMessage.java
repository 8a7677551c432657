/*
 * Peer message that starts a PIF of the given class on one node hosted by the receiving peer.
 * processMessage finds the node by its UUID, runs performPif on it and stores the result as the
 * message response.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.UnreferencedAgentSbamException;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.impl.pif.AbstractPif;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InitiatePifMessage<P extends AbstractPif> extends AbstractPeerMessage implements IPeerMessage {

  UUID uuid;
  private Class<P> pifClass;

  public InitiatePifMessage(Class<P> _pifClass, UUID _uuid) {
    pifClass = _pifClass;
    uuid = _uuid;
  }

  /**
   * Process the message
   */
  @Override
  public void processMessage() {
    try {
      // The receiving peer must be an IAgentHoster and the agent stored under uuid must be a
      // LocalNode, otherwise the casts throw ClassCastException.
      response = ((LocalNode) ((IAgentHoster) localPeer).getLocalAgent(uuid)).performPif(pifClass);
    } catch (UnreferencedAgentSbamException ex) {
      // An unknown uuid is only logged as a warning, and response keeps whatever value it had
      // before.
      Logger.getLogger(InitiatePifMessage.class.getName()).log(Level.WARNING, ex.getMessage(), ex);
    }
  }

  /**
   * Preprocess the message
   */
  @Override
  public void preprocess() {
  }
}
