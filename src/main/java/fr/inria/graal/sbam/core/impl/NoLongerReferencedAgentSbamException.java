/*
 * Unreferenced-agent exception carrying only a message, separate from the not-yet-referenced case.
 */
package fr.inria.graal.sbam.core.impl;

public class NoLongerReferencedAgentSbamException extends UnreferencedAgentSbamException{

    public NoLongerReferencedAgentSbamException(String message) {
        super(message);
    }

}
