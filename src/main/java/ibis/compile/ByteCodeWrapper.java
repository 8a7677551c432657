package ibis.compile;

import java.io.IOException;
import java.io.InputStream;

/** Purpose: defines interface between Jvmstub or (pseudo-) BCEL. 
  * This is to cleanly separate BCEL-dependencies into 1 place.
  */
public interface ByteCodeWrapper
{
    /**
     * Wraps an object already held by the bytecode library, rather than parsing a file.
     */
    ClassInfo getInfo (Object o);

    // pre: fnm is existing file ending on ".class"
    ClassInfo parseClassFile (String fnm) throws IOException;

    // pre: comment is classfile name
    ClassInfo parseInputStream (InputStream is, String comment) throws IOException;
}
