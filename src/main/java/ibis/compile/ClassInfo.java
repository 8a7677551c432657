package ibis.compile;

import java.io.IOException;

/** Purpose: this interface defines the operations on the details of a class we need in IbisC.
  * It allows to access these need our of BCEL.
  * For a cleaner separation from BCEL, use this specific interface rather than accessing BCEL directly.
  */

public interface ClassInfo
{
    String getClassName();

    // returns JavaClass-wrapped in Object
    Object getClassObject();

    void dump (String fnm) throws IOException;
    /**
     * The class in its class-file byte form, as written out by dump.
     */
    byte[] getBytes ();
    boolean doVerify ();
}
