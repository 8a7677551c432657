/*
 * Marks a retrieve query for local optimization and gives it the platform's default not-null
 * timeout, both set after the parent constructor runs.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.services.PfConfigService;

public class RetrieveQueryOptim extends RetrieveQueryAbstract {

    public RetrieveQueryOptim(IAgentRef senderAgent, IAgentRef receiverAgent, String key) {
        super(senderAgent, receiverAgent, key);
        this.localOptimization = true;
        this.timeout = PfConfigService.DEFAULTNOTNULLTIMEOUTVALUE;
    }
}
