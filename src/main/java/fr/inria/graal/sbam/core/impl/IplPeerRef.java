/*
 * Wraps an Ibis identifier as a peer reference. toString casts to IbisIdentifier and prints its
 * name, so reference must hold one.
 */
package fr.inria.graal.sbam.core.impl;

import ibis.ipl.IbisIdentifier;

import java.io.File;
import java.io.FileNotFoundException;

public class IplPeerRef extends AbstractPeerRef {

    public IplPeerRef(File file) throws FileNotFoundException {
        super(file);
    }

    public IplPeerRef(String value) {
        super(value);
    }

    public IplPeerRef(IbisIdentifier ref) {
        reference = ref;
    }

    @Override
    public String toString() {
        return ((IbisIdentifier) reference).name();
    }
}
