/*
 * Base checked exception of the platform, carrying only a message.
 */
package fr.inria.graal.sbam.core.impl;

public class SbamException extends Exception {

    public SbamException(String string) {
        super(string);
    }
}
