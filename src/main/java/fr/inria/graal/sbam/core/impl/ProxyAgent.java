/*
 * Stands for an agent on another peer, identified by host reference and UUID and built with the
 * local peer. getMeshAccess is not offered and always throws UnsupportedOperationException.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IAgent;
import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerRef;

import java.util.UUID;

public class ProxyAgent extends AbstractProxyAgent{


    public ProxyAgent(IPeerRef host, UUID uuid, IPeer localPeer) {
        super(host, uuid, localPeer);
    }


    @Override
    public IAgent getMeshAccess() {
       throw new UnsupportedOperationException("Not supported yet.");
    }

}
