/*
 * Forwards eachLine calls on a String receiver with one Closure argument to
 * DefaultGroovyMethods.eachLine and hands back its result unchanged.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure124 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // On this direct path args[0] is cast as given, so a non-Closure element throws
        // ClassCastException.
        return DefaultGroovyMethods.eachLine((String)object,(Closure)args[0]);        
    }
    
    public Object $markerMethod$eachLine(String str, Closure closure) { return null;}
    
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The array is replaced by whatever coerceArgumentsToClasses returns before
        // doMethodInvoke0 casts its elements.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
       return DefaultGroovyMethods.eachLine(((String)object),(Closure) argumentArray[0]);
        
    }
    
}
