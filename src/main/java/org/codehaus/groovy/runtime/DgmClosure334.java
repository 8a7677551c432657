/*
 * Adapts DefaultGroovyMethods.leftShift for a File receiver and a byte array, returning the value
 * of that call, which the $markerMethod$leftShift signature types as File.
 */
package org.codehaus.groovy.runtime;

import java.io.File;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure334 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // Unlike the append adapters, this one passes the call's result back rather than returning
        // null.
        return DefaultGroovyMethods.leftShift((File)object,(byte[]) args[0]);
    }
    
    public File $markerMethod$leftShift(File f,byte[] bytes) { return null;}
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.leftShift(((java.io.File)object), ((byte[])argumentArray[0]));
        
    }
    
}
