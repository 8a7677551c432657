package fr.inria.graal.sbam.core.impl;

/**
 * Remote peer don't known the target Agent  
 * 
 */
public class BadDistantOperationSbamException extends SbamException {

    /**
     * Thrown when the remote peer does not know the target agent.
     */
    public BadDistantOperationSbamException(String message) {
        super(message);
    }
    
}
