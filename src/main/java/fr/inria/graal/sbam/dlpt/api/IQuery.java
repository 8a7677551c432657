/*
 * Agent message that a local node runs through processQuery and whose result getResponse returns.
 */
package fr.inria.graal.sbam.dlpt.api;

import fr.inria.graal.sbam.core.api.IAgentMessage;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;

public interface IQuery extends IAgentMessage {

    void processQuery(LocalNode aThis);

    Object getResponse();
}
