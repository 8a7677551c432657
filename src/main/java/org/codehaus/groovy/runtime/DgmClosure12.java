/*
 * Bridges a receiver Object and an Object argument array to DefaultGroovyMethods.append for a File
 * and a byte array, returning null from both entry points once the call completes.
 */
package org.codehaus.groovy.runtime;

import java.io.File;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure12 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // Casts the raw arguments without coercion; a wrong element type throws
        // ClassCastException, and an empty array throws ArrayIndexOutOfBoundsException.
        DefaultGroovyMethods.append((File)object,(byte[]) args[0]);
        return null;        
    }
    
    public void $markerMethod$append(File file,byte[] bytes) {}
    
    /**
     * Declared final, so subclasses cannot drop the coercion step; the casts themselves live in
     * doMethodInvoke0.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        DefaultGroovyMethods.append(((File) object), ((byte[])argumentArray[0]));
        
        return null;
    }
    
}
