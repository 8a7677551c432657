/*
 * Client-side access to keyed resources: putResources returns the sent insertion query,
 * putResourcesSeq returns an Integer result, and getResources returns the list stored under a key.
 */
package fr.inria.graal.sbam.dlpt.api;

import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.dlpt.messages.InsertionQuery;

import java.io.Serializable;
import java.util.List;

public interface IClient extends Serializable {
    IPeerRef getHost();

    <T extends Serializable> List<T> getResources(String key);

    <T extends Serializable> InsertionQuery putResources(T resource, String key);
    
    <T extends Serializable> Integer putResourcesSeq(T resource, String key);
    
}
