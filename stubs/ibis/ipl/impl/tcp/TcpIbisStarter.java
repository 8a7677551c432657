/*
 * Stand-in for the IPL runtime: the starter IbisFactory finds through the ipl jar's IPL_MANIFEST
 * (tcp.starter.class). It starts a TcpIbis for any capabilities and port types.
 */
package ibis.ipl.impl.tcp;

import ibis.ipl.CapabilitySet;
import ibis.ipl.Credentials;
import ibis.ipl.Ibis;
import ibis.ipl.IbisCapabilities;
import ibis.ipl.IbisCreationFailedException;
import ibis.ipl.IbisFactory;
import ibis.ipl.IbisStarter;
import ibis.ipl.PortType;
import ibis.ipl.RegistryEventHandler;

import java.io.IOException;
import java.util.Properties;

public class TcpIbisStarter extends IbisStarter {

    public TcpIbisStarter(String nickName, String iplVersion, String implementationVersion) {
        super(nickName, iplVersion, implementationVersion);
    }

    /**
     * Accepts everything, unlike the IPL starter, which checks capabilities and port types.
     */
    public boolean matches(IbisCapabilities capabilities, PortType[] portTypes) {
        return true;
    }

    public CapabilitySet unmatchedIbisCapabilities(IbisCapabilities capabilities, PortType[] portTypes) {
        return new CapabilitySet();
    }

    public PortType[] unmatchedPortTypes(IbisCapabilities capabilities, PortType[] portTypes) {
        return new PortType[0];
    }

    public Ibis startIbis(IbisFactory factory, RegistryEventHandler handler, Properties properties,
            IbisCapabilities capabilities, Credentials credentials, byte[] tag, PortType[] portTypes,
            String specifiedSubImplementation) throws IbisCreationFailedException {
        try {
            // Handler and credentials are dropped, so no join or leave upcalls ever come, unlike
            // IPL.
            return new TcpIbis(properties, tag);
        } catch (IOException ex) {
            throw new IbisCreationFailedException("cannot join the pool", ex);
        }
    }
}
