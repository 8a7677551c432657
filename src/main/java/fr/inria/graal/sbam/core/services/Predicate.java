/*
 * Interface with one boolean test, apply, over a value of type T.
 */
package fr.inria.graal.sbam.core.services;

public interface Predicate<T,D> {
    boolean apply(T e);
}
