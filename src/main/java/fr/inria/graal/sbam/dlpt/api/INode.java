/*
 * A node that is itself an agent and a node reference. It knows whether it is the root, keeps a
 * parent, children and attached resources, and can run a PIF of a given class, returning that
 * instance. The remote getters and childrenContains declare timeout and bad-distant-operation
 * exceptions.
 */
package fr.inria.graal.sbam.dlpt.api;

import fr.inria.graal.sbam.core.api.IAgent;
import fr.inria.graal.sbam.core.impl.BadDistantOperationSbamException;
import fr.inria.graal.sbam.core.impl.TimeOutSbamException;
import fr.inria.graal.sbam.dlpt.impl.pif.AbstractPif;

import java.io.Serializable;
import java.util.List;

public interface INode extends INodeRef, IAgent {

    boolean isRoot();

    void addResource(Serializable resource);

    void addChild(INodeRef node);

    void addChildOneShot(INodeRef child);
    
    List<INodeRef> getChildren() throws BadDistantOperationSbamException, TimeOutSbamException;

    List<java.io.Serializable> getResources() throws BadDistantOperationSbamException, TimeOutSbamException;

    void setParent(INodeRef noderef);

    void removeChild(INodeRef child);

    void addResources(List<Serializable> resources);

    boolean childrenContains(INodeRef child) throws BadDistantOperationSbamException, TimeOutSbamException;

    <M extends AbstractPif<M>> M performPif(Class<M> pifClass);

}
