/*
 * Adapts the three-argument eachLine for an InputStream receiver, taking a String, an int and a
 * Closure, and returns the result of DefaultGroovyMethods.eachLine from both entry points.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import java.io.InputStream;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class DgmClosure133 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // Positions are fixed: args[0] is cast to String, args[1] is unboxed to int with intUnbox,
        // and args[2] is cast to Closure; an array shorter than three throws
        // ArrayIndexOutOfBoundsException.
        return DefaultGroovyMethods.eachLine((InputStream)object,(String) args[0],DefaultTypeTransformation.intUnbox(args[1]),(Closure)args[2]);        
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.eachLine(((java.io.InputStream)object), ((String)argumentArray[0]), org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.intUnbox(argumentArray[1]), ((groovy.lang.Closure)argumentArray[2]));
        
    }
    
    public Object $markerMethod$eachLine(InputStream in, String s, int i,Closure closure) { return null;}
}
