/*
 * Adapts withPrintWriter for a Writer receiver and a Closure, returning the result of
 * DefaultGroovyMethods.withPrintWriter; the Writer is passed on exactly as cast, and this class
 * neither wraps nor closes it itself.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import java.io.Writer;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure665 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // args[0] must be a Closure, and any elements after it are ignored.
        return DefaultGroovyMethods.withPrintWriter((Writer)object,(Closure)args[0]);        
    }
       
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.withPrintWriter(((java.io.Writer)object), ((groovy.lang.Closure)argumentArray[0]));
        
    }
    
    public Object $markerMethod$withPrintWriter(Writer w,Closure closure) {return null;}    
}
