/*
 * Base for messages that start with the platform's default not-null timeout instead of the
 * inherited one, set in the constructor.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.services.PfConfigService;

public abstract class TimeoutableMessage extends AbstractPeerMessage implements IPeerMessage {

    public TimeoutableMessage() {
        this.timeout = PfConfigService.DEFAULTNOTNULLTIMEOUTVALUE;
    }
}
