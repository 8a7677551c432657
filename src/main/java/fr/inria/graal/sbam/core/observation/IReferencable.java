/*
 * Exposes the reference whose toString serves as an element's model key.
 */
package fr.inria.graal.sbam.core.observation;

public interface IReferencable {
    public Object getReference();
}
