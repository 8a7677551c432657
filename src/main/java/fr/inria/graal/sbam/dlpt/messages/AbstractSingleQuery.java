package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.impl.AbstractAgentMessage;
import fr.inria.graal.sbam.core.impl.AbstractLocalPeer;
import fr.inria.graal.sbam.dlpt.api.IQuery;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for queries aimed at a single key. Before handing the query to processQuery, it may reroute
 * it to another local node on the same host when localOptimization is on, counting each reroute in
 * nbOptm.
 */
public abstract class AbstractSingleQuery extends AbstractAgentMessage implements IQuery {

    static final transient Logger logger = LoggerFactory.getLogger(AbstractSingleQuery.class);
    protected String key;
    /** Number of local routing optimizations applied to this query. */
    protected int nbOptm;
    /** Should we optimize query routing? */
    protected boolean localOptimization = false;

    public AbstractSingleQuery(IAgentRef senderAgent, IAgentRef receiverAgent, String key) {
        super(senderAgent, receiverAgent);
        this.key = key;
        nbOptm = 0;
    }

    public String getKey() {
        return key;
    }

    public int getNbOptm() {
        return nbOptm;
    }

    @Override
    public String toString_INFO() {
        return super.toString_INFO()
                + ""
                + "| key.......... " + key + "\n"
                + "| nb. optim.... " + nbOptm + "\n"
                + "";
    }

    @Override
    public void processMessage() {
        super.processMessage();
        LocalNode localNode = (LocalNode) receiverAgent;
        // localOptimization starts false and nothing here sets it, so a subclass has to turn it on
        // for rerouting to happen.
        if (localOptimization) {
            // Here we try to short-cut a little
            // If we want, we can change receiverAgent with some local node
            // which is best for resolving the query
            LocalNode betterNode = ((AbstractLocalPeer) localNode.getHost()).
                    getBestLocalNode(key, localNode.getKey());
            // Rerouting only happens when the host offers a different node. Both a null result and
            // the same node leave the receiver unchanged and keep nbOptm as it is.
            if (betterNode != null && !betterNode.equals(localNode)) {
                // Sticking with the previous receiverAgent won't do...
                localNode = betterNode;
                nbOptm++;
            }
        }
        // The query is processed on the chosen node. The receiverAgent field itself is never
        // reassigned.
        processQuery(localNode);
    } // processMessage()
} // AbstractSingleQuery
