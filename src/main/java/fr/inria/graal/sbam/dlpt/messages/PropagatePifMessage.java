/*
 * Runs a PIF on the receiving node and gathers results from its targets. The PIF is first bound to
 * the node, its origin and its hop counts. A non-collaborative PIF is treated locally, a copy is
 * sent to each target, and each reply is reduced into it. A collaborative PIF first checks, under
 * the node's monitor, whether another PIF is still propagating there. If none is, it runs like the
 * non-collaborative case. If this one leads, it may cover the follower's branch and then waits for
 * the follower's published result. If this one follows, it only records its leader. Every
 * collaborative run ends by publishing this message in the PIF's container for a waiting leader.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentMessage;
import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.impl.AbstractAgentMessage;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.impl.pif.AbstractPif;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Agent message propagating a PIF to the targets of the receiving node and
 * reducing their responses.
 *
 * @param <P>
 */
public class PropagatePifMessage<P extends AbstractPif<P>> extends AbstractAgentMessage {

  static final transient Logger logger = LoggerFactory.getLogger(PropagatePifMessage.class);
  /**
   * Each forward sends pif.copy() rather than this instance.
   */
  private final P pif;

  public PropagatePifMessage(IAgentRef senderAgent, IAgentRef receiverAgent, P pif) {
    super(senderAgent, receiverAgent);
    this.pif = pif;
    // Overrides the inherited timeout with the configured default non-null value.
    timeout = PfConfigService.DEFAULTNOTNULLTIMEOUTVALUE;
  }

  public P getPif() {
    return pif;
  }

  @Override
  public void processMessage() {
    super.processMessage();
    LocalNode localNode = LocalNode.class.cast(receiverAgent);
    // Before any branch, the PIF is bound to the receiving node, its sender is recorded as origin,
    // and this message's logical and physical hop counts are added to it.
    pif.setOwnedBy(localNode);
    pif.setAgentOrig(INodeRef.class.cast(senderAgent));
    pif.addLogHop(getNbLogHop());
    pif.addPhyHop(getNbPhyHop());
    Boolean isColl = pif.isCollaborative();

    if (isColl) {
      LocalNode.ListOfAbstractPifContainer stillPropagatedPifContainer = null;
      List<AbstractPif<?>> stillPropagatedPif = null;
      P follower = null;
      P leader = null;

      logger.trace(pif.getUuid() + ", performing synchronization hack on " + localNode + ".");
      // The in-progress check and the leader or follower choice happen inside one synchronized
      // block on the node, so two arriving PIFs read the same list consistently.
      synchronized (localNode) {
        stillPropagatedPifContainer = localNode.amIStillPropagatingPif(pif);
        if (stillPropagatedPifContainer != null) {
          stillPropagatedPif = stillPropagatedPifContainer.list;
          // Index 0 is the leader and index 1 the follower. If this PIF is first it leads and
          // takes the follower from index 1; otherwise it follows the PIF at index 0.
          if (pif.equals(stillPropagatedPif.get(0))) {
            follower = (P) stillPropagatedPif.get(1);
          } else {
            leader = (P) stillPropagatedPif.get(0);
          }
        }
      }

      if (stillPropagatedPifContainer != null) {
        /* *****************************************************************
         * ****************************case2********************************
         ******************************************************************* */

        logger.trace(pif.getUuid() + ", " + localNode + " is still performing " + pif.getClass().getSimpleName());
        if (follower != null) {
          //je me propage a mon follower ici uniquement si j'ai le droit de le faire

          logger.trace(pif.getUuid() + ", I'm the leader and " + follower.getUuid() + " is my follower on " + localNode + ".");

          // The leader sends a copy down the follower's origin branch only when that origin
          // differs from the node owning the follower. It then reduces that reply with true as
          // second argument.
          if (!follower.getAgentOrig().equals(follower.getOwnedBy())) {
            logger.trace(pif.getUuid() + ", I will be propagated to " + follower.getAgentOrig() + " branch on " + localNode + ".");
            PropagatePifMessage propagatePifMessage = new PropagatePifMessage(localNode, follower.getAgentOrig(), pif.copy());
            localNode.sendAgentMessage(propagatePifMessage, true);
            PropagatePifMessage returnedAgentMessages = PropagatePifMessage.class.cast(localNode.waitAndGetAgentMessageResponse(propagatePifMessage));
            pif.reduce(returnedAgentMessages, true);
            logger.trace(pif.getUuid() + " (" + pif.getNbLogHop() + ") on " + localNode + " case 1.");
          } else {
            logger.trace(pif.getUuid() + ", nothing to  propagated on " + localNode + ".");
          }

          // wait until the follower has published its response
          AbstractPif.FollowerResponseContainer followerResponseContainer = follower.getFollowerResponseContainer();
          // Blocks until the follower's own processMessage stores its message in this container
          // and calls notifyAll. The while loop re-checks after every wakeup, and an interrupt is
          // only logged before waiting again.
          synchronized (followerResponseContainer) {
            logger.debug(pif.getUuid() + ", wait in the synchronize on " + localNode + ".");
            while (followerResponseContainer.followerResponse == null) {
              try {
                followerResponseContainer.wait();
              } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(PropagatePifMessage.class.getName()).log(Level.SEVERE, null, ex);
              }
            }
          }
          logger.trace(pif.getUuid() + ", reducing follower response on " + localNode + ".");

          //on transmet l'information recu au pif courant
          pif.reduce(followerResponseContainer.followerResponse, false);
          logger.trace(pif.getUuid() + " (" + pif.getNbLogHop() + ") on " + localNode + " case 2.");

        } else if (leader != null) {
          //je suis le follower
          logger.trace(pif.getUuid() + ", I'm the follower and " + leader.getUuid() + " is my leader on " + localNode + ".");
          // A follower does no local treatment and sends nothing. It only marks itself as
          // following and records the leader's initiating agent, then publishes itself below.
          pif.setFollowing(true);
          pif.setLeader(leader.getAgentInit());
          logger.trace(pif.getUuid() + " (" + pif.getNbLogHop() + ") on " + localNode + " case 4.");
        } else {
          // le cas ne devrait pas se presenter !
          logger.trace("I'm not a leader and not a follower!");
        }
      } else {

        /* *****************************************************************
         * ****************************case1********************************
         ******************************************************************* */
        logger.trace(pif.getUuid() + ", I'm first pif on " + localNode + ".");
        // This is the first PIF on the node: it is treated locally and one copy is sent to each
        // target from getTargets. Only after all copies are sent does it wait for each reply in
        // send order and reduce it.
        pif.performLocalTreatment();

        List<IAgentMessage> propagatePifMessages = new ArrayList<>();
        logger.trace(pif.getUuid() + ", broadcasting on " + localNode + ".");

        for (INodeRef to : pif.getTargets(localNode)) {
          IAgentMessage propagatePifMessage = new PropagatePifMessage(localNode, to, pif.copy());
          propagatePifMessages.add(propagatePifMessage);
          localNode.sendAgentMessage(propagatePifMessage, true);
        }

        //MAJ the state of this pif
        logger.trace(pif.getUuid() + ", getting results on " + localNode + ".");
        for (IAgentMessage agentMessage : propagatePifMessages) {
          PropagatePifMessage returnedAgentMessages = PropagatePifMessage.class.cast(localNode.waitAndGetAgentMessageResponse(agentMessage));
          pif.reduce(returnedAgentMessages, true);

          logger.debug(pif.getUuid() + " (" + pif.getNbLogHop() + ") on " + localNode + " case 3.");
        }
      }
      logger.trace(pif.getUuid() + ", notifying leaders on " + localNode + ".");
      // Every collaborative path ends here by storing this message in the PIF's own container and
      // waking all waiters. This releases a leader that is blocked on this PIF as its follower.
      AbstractPif.FollowerResponseContainer followerResponseContainer = pif.getFollowerResponseContainer();
      synchronized (followerResponseContainer) {
        followerResponseContainer.followerResponse = this;
        followerResponseContainer.notifyAll();
      }

    } else {

      /* *****************************************************************
       * ********************case of non collaborative PIF****************
       ******************************************************************* */
      logger.trace(pif.getUuid() + ", not collaborative Pif on " + localNode + ".");
      // Same fan-out as the first-PIF case, without the leader or follower check.
      pif.performLocalTreatment();
      List<IAgentMessage> propagatePifMessages = new ArrayList<>();
      logger.trace(pif.getUuid() + ", broadcasting on " + localNode + ".");

      List<INodeRef> targets = pif.getTargets(localNode);
      for (INodeRef to : targets) {
        IAgentMessage propagatePifMessage = new PropagatePifMessage(localNode, to, pif.copy());
        propagatePifMessages.add(propagatePifMessage);
        localNode.sendAgentMessage(propagatePifMessage, true);
      }

      //MAJ the state of this pif
      logger.trace(pif.getUuid() + ", getting results on " + localNode + " for targets: " + targets + ".");

      for (IAgentMessage agentMessage : propagatePifMessages) {
        PropagatePifMessage returnedAgentMessages = PropagatePifMessage.class.cast(localNode.waitAndGetAgentMessageResponse(agentMessage));

        // A null reply from waitAndGetAgentMessageResponse goes to pif.timeout with the sent
        // message instead of being reduced.
        if (returnedAgentMessages != null) {
          pif.reduce(returnedAgentMessages, true);
        } else {
          pif.timeout(agentMessage);
        }
      }
      logger.trace(pif.getUuid() + ", getting results on " + localNode + " OK.");
    }
  }
}
