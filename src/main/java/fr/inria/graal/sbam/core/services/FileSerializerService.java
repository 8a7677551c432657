/*
 * Singleton helper that saves any object to a file using Java serialization wrapped in gzip, and
 * loads it back. Failures are logged instead of thrown. As a result, a failed toFile may leave a
 * partial file or none, and fromFile returns null, which cannot be told apart from a stored null.
 */
package fr.inria.graal.sbam.core.services;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileSerializerService {
    private static FileSerializerService INSTANCE = null;

    private FileSerializerService() {
    }

    public static final synchronized FileSerializerService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FileSerializerService();
        }
        return INSTANCE;
    }

    /**
     * Chain is ObjectOutputStream over GZIPOutputStream over FileOutputStream. Closing oos writes
     * the gzip trailer that fromFile needs to decompress. The finally block closes fos when an
     * exception hits before oos.close. An object that is not Serializable makes writeObject throw
     * NotSerializableException, an IOException that is only logged.
     */
    public void toFile(Object obj, String tofile) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tofile);
            ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(fos));
            oos.writeObject(obj);
            oos.close();
        } catch (IOException ex) {
            Logger.getLogger(FileSerializerService.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(FileSerializerService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Reads only the first object written to the file, and the caller must cast it. A missing
     * file, a non-gzip file or an unknown class is logged, and the method returns null.
     */
    public Object fromFile(String tofile) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(tofile);
            ois = new ObjectInputStream(new GZIPInputStream(fis));
            Object bg = ois.readObject();
            ois.close();
            return bg;
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(FileSerializerService.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(FileSerializerService.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(FileSerializerService.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(FileSerializerService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }
}
