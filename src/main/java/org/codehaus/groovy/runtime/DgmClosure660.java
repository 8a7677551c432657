/*
 * Adapts withObjectOutputStream for an OutputStream receiver and a Closure, returning whatever
 * DefaultGroovyMethods.withObjectOutputStream returns; the Closure is forwarded without being
 * called here.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import java.io.OutputStream;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure660 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // A receiver that is not an OutputStream fails here with ClassCastException, before the
        // Closure could run.
        return DefaultGroovyMethods.withObjectOutputStream((OutputStream)object,(Closure)args[0]);        
    }
    
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.withObjectOutputStream(((java.io.OutputStream)object), ((groovy.lang.Closure)argumentArray[0]));
        
    }

    public Object $markerMethod$withObjectOutputStream(OutputStream os,Closure closure) { return null;}
}
