/*
 * Adapts eachLine for an InputStream receiver with an int and a Closure, passing the result of
 * DefaultGroovyMethods.eachLine back from both entry points.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import java.io.InputStream;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class DgmClosure127 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // Argument order is fixed: args[0] is unboxed to int with intUnbox, and args[1] must be a
        // Closure or the cast throws ClassCastException before eachLine runs.
        return DefaultGroovyMethods.eachLine(((InputStream)object),DefaultTypeTransformation.intUnbox(args[0]),(Closure) args[1]);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.eachLine(((java.io.InputStream)object), org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.intUnbox(argumentArray[0]), ((groovy.lang.Closure)argumentArray[1]));
        
    }

    public Object $markerMethod$eachLine(InputStream stream, int i,Closure closure) { return null;}
}
