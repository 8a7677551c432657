/*
 * Static helpers that build a `ProxyAgent` from an agent reference, or a named local special
 * agent.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IAgent;
import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.dlpt.api.INodeHoster;
import fr.inria.graal.sbam.dlpt.impl.FactoryNode;

public class  FactoryAgent {
    
    public static AbstractProxyAgent createProxyAgentFromIAgentRef(IAgentRef agentRef, IPeer localPeer){
        AbstractProxyAgent pa= null;
        // A null reference still yields a proxy, with null host and null UUID.
        if (agentRef != null)
            pa = new ProxyAgent(agentRef.getHost(), agentRef.getUuid(), localPeer);
        else {
            pa = new ProxyAgent(null, null, localPeer);
        }
        return pa;
    }
    
    static IAgent createSpecialAgent(String name, IPeer localPeer, Object ... args){
        // Only "Root" is handled; any other name throws, and a null name fails on `equals`.
        // `localPeer` must be an `INodeHoster`, or the cast fails.
        if (name.equals("Root")) {
            return FactoryNode.createOrGetInitializedLocalNode("",null, (INodeHoster) localPeer);
        }
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
