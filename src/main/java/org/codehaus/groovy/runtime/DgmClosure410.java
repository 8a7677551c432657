/*
 * Adapts newObjectInputStream for an InputStream receiver and a ClassLoader argument, returning
 * the stream from DefaultGroovyMethods, which this class neither keeps nor closes.
 */
package org.codehaus.groovy.runtime;

import java.io.InputStream;
import java.io.ObjectInputStream;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure410 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // The receiver must be an InputStream and args[0] a ClassLoader or null; any other type
        // throws ClassCastException before the stream is built.
        return DefaultGroovyMethods.newObjectInputStream((InputStream)object,(ClassLoader)args[0]);
    }
    
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.newObjectInputStream(((java.io.InputStream)object), ((java.lang.ClassLoader)argumentArray[0]));
        
    }
    public ObjectInputStream $markerMethod$newObjectInputStream(InputStream in,ClassLoader l) {return null;}
}
