/*
 * Serializable peer address whose identity is the object returned by getReference; AbstractPeerRef
 * compares and hashes references by that object alone.
 */
package fr.inria.graal.sbam.core.api;

import java.io.File;
import java.io.Serializable;

/**
 * XStream compatibility
 */
public interface IPeerRef extends Serializable {

        public Object getReference();
        
	/**
	 * Xstream serialize.
	 */
	public void serialize(File file);

	/**
	 * Xstream serialize.
	 */
	public String serialize();
}
