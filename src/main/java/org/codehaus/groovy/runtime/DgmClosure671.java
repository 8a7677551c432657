/*
 * Adapts withReader for a File receiver with a String and a Closure, returning the result of
 * DefaultGroovyMethods.withReader from both invoke and doMethodInvoke.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import java.io.File;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure671 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // args[0] is cast to String and args[1] to Closure; with args {s, c} the call becomes
        // withReader(file, s, c), and a null String passes the cast.
        return DefaultGroovyMethods.withReader((File)object,(String)args[0],(Closure)args[1]);
        
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.withReader(((java.io.File)object), ((String)argumentArray[0]), ((groovy.lang.Closure)argumentArray[1]));
        
    }
    
    public Object $markerMethod$withReader(File f, String s, Closure closure) {return null;}
}
