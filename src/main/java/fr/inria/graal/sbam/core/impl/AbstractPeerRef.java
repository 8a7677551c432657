/*
 * Base peer reference whose identity is its reference object alone. Equality and hashing depend
 * only on it. The XML constructors rebuild a ref by parsing with the shared XstreamAsService and
 * keeping only the parsed reference.
 */
package fr.inria.graal.sbam.core.impl;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.services.XstreamAsService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * To fill the schema, xstream alias method can be called after the creation of Ref object.
 */
public abstract class AbstractPeerRef implements IPeerRef {

        //To enable IPeerRef interface generation,'reference' field cannot be static
	protected Object reference;

        public Object getReference() {
          return reference;
        }
        
        
	public AbstractPeerRef() {}

	/**
	 * The file must hold XML that decodes to an AbstractPeerRef; the parsed object is dropped once
	 * its reference is copied.
	 */
	public AbstractPeerRef(File file) throws FileNotFoundException {
    AbstractPeerRef parsed = (AbstractPeerRef) XstreamAsService.getInstance().fromXML(new FileReader(file));
    reference = parsed.getReference();
	}

  public AbstractPeerRef(String xml) {
  AbstractPeerRef xStreamRef = (AbstractPeerRef) XstreamAsService.getInstance().fromXML(xml);
    reference = xStreamRef.getReference();
	}

	
  @Override
	public void serialize(File file) {
    // Write errors are logged, not thrown; the finally block closes the writer on every path where
    // it was opened.
    BufferedWriter bw = null;
    try {
      bw = new BufferedWriter(new java.io.FileWriter(file));
      //TODO clear up wrong cases to debug
      XstreamAsService.getInstance().toXML(this, bw);
      bw.close();
    } catch (IOException ex) {
      Logger.getLogger(AbstractPeerRef.class.getName()).log(Level.SEVERE, null, ex);
    } finally {
      try {
        if (bw != null) {
          bw.close();
        }
    } catch (IOException ex) {
      Logger.getLogger(AbstractPeerRef.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
	}

	
  @Override
	public String serialize() {
    // Uses the same shared XstreamAsService instance as the parsing constructors.
    return XstreamAsService.getInstance().toXML(this);
	}
        
	/*
	 * share peerID memory emplacement if passed by reference 
	 */
	@Override
	public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof IPeerRef)) {
      return false;
    }
    final AbstractPeerRef other = (AbstractPeerRef) obj;
    // Equal when both references are null or when equals holds between them; the same reference
    // object skips the equals call.
    if (this.reference != other.reference && (this.reference == null || !this.reference.equals(other.reference))) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // Example: a null reference gives 97 * 7 = 679, otherwise 679 plus the reference's hash; both
    // this and equals use only reference.
    hash = 97 * hash + (this.reference != null ? this.reference.hashCode() : 0);
    return hash;
  }

}
