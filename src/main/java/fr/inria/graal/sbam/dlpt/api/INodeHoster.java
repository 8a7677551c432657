/*
 * Agent hoster for nodes: it looks up local nodes by label or at random, gets or re-elects the
 * root node (both can throw ElectionSbamException), lists non-empty keys and pilot services, saves
 * and restores local nodes under a path, and starts self-stabilization.
 */
package fr.inria.graal.sbam.dlpt.api;

import fr.inria.graal.sbam.core.api.IAgentHoster;
import fr.inria.graal.sbam.core.impl.ElectionSbamException;
import fr.inria.graal.sbam.core.impl.NotYetReferencedAgentSbamException;

import java.util.List;

public interface INodeHoster  extends IAgentHoster {
    
    List<? extends String> getAllNotEmptyKeys();

    List<String> getPilotServices();

    INode getRootNode() throws ElectionSbamException;

    INode getRandomLocalNode();

    INode getNode(String label) throws NotYetReferencedAgentSbamException;

    void serializedLocalNodes(String path);

    void reifyLocalNodes(String path);

    INode resetRootNode() throws ElectionSbamException;
    
    boolean isSelfStabilizationProcessStarted();
    
    void startSelfStabilizationProcess();
}
