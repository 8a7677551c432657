/*
 * Adapts DefaultGroovyMethods.newObjectInputStream for an InputStream receiver with no arguments
 * and returns the ObjectInputStream from that call; this class keeps no reference to it, so
 * closing it is left to the caller.
 */
package org.codehaus.groovy.runtime;

import java.io.InputStream;
import java.io.ObjectInputStream;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure408 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // args is never read here, so any extra elements are ignored.
        return DefaultGroovyMethods.newObjectInputStream((InputStream)object);
    }
    
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.newObjectInputStream(((java.io.InputStream)object));
        
    }
    
    public ObjectInputStream $markerMethod$newObjectInputStream(InputStream in) {return null;}
    
}
