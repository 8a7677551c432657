/*
 * Unreferenced-agent exception carrying only a message, separate from the no-longer-referenced
 * case.
 */
package fr.inria.graal.sbam.core.impl;

public class NotYetReferencedAgentSbamException extends UnreferencedAgentSbamException{

    public NotYetReferencedAgentSbamException(String message) {
        super(message);
    }
}
