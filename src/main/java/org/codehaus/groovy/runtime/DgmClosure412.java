/*
 * Adapts newObjectOutputStream for an OutputStream receiver with no arguments, returning the
 * ObjectOutputStream from DefaultGroovyMethods; this class keeps no reference to it, so flushing
 * and closing are left to the caller.
 */
package org.codehaus.groovy.runtime;

import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure412 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // The args array is not read, so its length does not matter on this path.
        return DefaultGroovyMethods.newObjectOutputStream((OutputStream)object);        
    }
    
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.newObjectOutputStream(((java.io.OutputStream)object));
        
    }
    
    public ObjectOutputStream $markerMethod$newObjectOutputStream(OutputStream os) { return null;}
}
