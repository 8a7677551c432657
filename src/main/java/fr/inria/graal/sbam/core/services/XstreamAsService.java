/*
 * Gives every caller one shared XStream that uses a DOM-based XML driver, created on the first
 * getInstance call.
 */
package fr.inria.graal.sbam.core.services;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class XstreamAsService {
    private static XstreamAsService INSTANCE = null;
    private static XStream xstream;

    private XstreamAsService() {
            // Stores into the static field that getInstance returns.
            xstream = new XStream(new DomDriver());
    }

    public static final synchronized XStream getInstance() {
            if (INSTANCE == null) {
                    INSTANCE = new XstreamAsService();
            }
            return xstream;
    }
}
