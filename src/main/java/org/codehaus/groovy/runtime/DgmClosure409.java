/*
 * Adapts newObjectInputStream for a File receiver and a ClassLoader argument, returning the
 * ObjectInputStream built by DefaultGroovyMethods; this class holds no reference to it, so closing
 * it falls to the caller.
 */
package org.codehaus.groovy.runtime;

import java.io.File;
import java.io.ObjectInputStream;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure409 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // args[0] is cast to ClassLoader, and a null element passes that cast unchanged.
        return DefaultGroovyMethods.newObjectInputStream((File)object,(ClassLoader)args[0]);
    }
    
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.newObjectInputStream(((java.io.File)object), ((java.lang.ClassLoader)argumentArray[0]));
        
    }
    
    public ObjectInputStream $markerMethod$newObjectInputStream(File f,ClassLoader l) {return null;}
    
}
