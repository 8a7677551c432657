/*
 * Empty marker interface; several message classes here implement it to tag themselves.
 */
package fr.inria.graal.sbam.core.messages;

public interface UnAckedMessage {

}
