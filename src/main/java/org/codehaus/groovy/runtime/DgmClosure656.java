/*
 * Adapts withObjectInputStream for an InputStream receiver and a Closure, handing back whatever
 * DefaultGroovyMethods.withObjectInputStream returns; the Closure is passed on without being
 * called, so when it runs is decided by that method.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import java.io.InputStream;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure656 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // Only args[0] is read; an empty array throws ArrayIndexOutOfBoundsException before the
        // stream is touched.
        return DefaultGroovyMethods.withObjectInputStream((InputStream)object,(Closure)args[0]);        
    }
    
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.withObjectInputStream(((java.io.InputStream)object), ((groovy.lang.Closure)argumentArray[0]));
        
    }
    
    public Object $markerMethod$withObjectInputStream(InputStream in,Closure closure) {return null;}
}
