/*
 * Adapts withObjectInputStream for an InputStream receiver with a ClassLoader and a Closure and
 * returns its result; invoke casts the raw arguments, while doMethodInvoke coerces them first and
 * then delegates to doMethodInvoke0.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import java.io.InputStream;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure658 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // args[0] must be a ClassLoader or null and args[1] a Closure; any other element type
        // throws ClassCastException.
        return DefaultGroovyMethods.withObjectInputStream((InputStream)object,(ClassLoader)args[0],(Closure)args[1]);
    }
    
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.withObjectInputStream(((java.io.InputStream)object), ((java.lang.ClassLoader)argumentArray[0]), ((groovy.lang.Closure)argumentArray[1]));
        
    }
    
    public Object $markerMethod$withObjectInputStream(InputStream in,ClassLoader l,Closure closure) {return null;}
}
