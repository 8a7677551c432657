/*
 * Declares no fields or methods, so instances carry no data.
 */
package fr.inria.graal.sbam.scheduler.impl;

public class OarResource {
}
