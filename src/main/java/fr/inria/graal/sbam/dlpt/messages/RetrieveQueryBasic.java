/*
 * Retrieval query that uses the lookup of RetrieveQueryAbstract, with the inherited
 * localOptimization flag set to false.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentRef;

public class RetrieveQueryBasic extends RetrieveQueryAbstract{
  public RetrieveQueryBasic(IAgentRef _senderAgent, IAgentRef _receiverAgent, String _strKey) {
    super(_senderAgent, _receiverAgent, _strKey);
    localOptimization = false;
  }
}
