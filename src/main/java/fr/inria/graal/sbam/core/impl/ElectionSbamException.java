/*
 * `SbamException` subtype that only passes its message to the superclass.
 */
package fr.inria.graal.sbam.core.impl;

public class ElectionSbamException extends SbamException {

    public ElectionSbamException(String message) {
        super(message);
    }
    
}
