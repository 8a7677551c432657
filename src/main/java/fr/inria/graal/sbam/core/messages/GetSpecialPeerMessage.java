/*
 * Asks the receiving peer for the peer holding the given speciality and returns it as the
 * response.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.ElectionSbamException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GetSpecialPeerMessage extends AbstractPeerMessage implements IPeerMessage {
  String speciality;
  public GetSpecialPeerMessage (String speciality)
  {
      this.speciality=speciality;
  }
    public void processMessage() {
        try {
            // An ElectionSbamException from the lookup is logged at SEVERE and returned as the
            // response in place of a peer.
            response=localPeer.getSpecialPeer(speciality) ;
        } catch (ElectionSbamException ex) {
             Logger.getLogger(GetSpecialPeerMessage.class.getName()).log(Level.SEVERE, null, ex);
             response=ex;
        }
    }

    public void preprocess() {
    }
    
}
