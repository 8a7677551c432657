/*
 * Abstract, message-only subtype of SbamException; only concrete subclasses can be thrown.
 */
package fr.inria.graal.sbam.core.impl;

public abstract class UnreferencedAgentSbamException extends SbamException
{
    public UnreferencedAgentSbamException(String string) {
        super(string);
    }
}
