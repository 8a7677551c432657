/*
 * Adapts eachLine for a URL receiver, an int and a Closure to DefaultGroovyMethods.eachLine;
 * invoke casts the raw arguments directly, while doMethodInvoke first coerces them and then
 * delegates to doMethodInvoke0.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import java.net.URL;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class DgmClosure131 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // A receiver that is not a URL fails the cast with ClassCastException before eachLine is
        // reached; args[0] is unboxed to int with intUnbox.
        return DefaultGroovyMethods.eachLine(((URL)object),DefaultTypeTransformation.intUnbox(args[0]),(Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.eachLine(((java.net.URL)object), org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.intUnbox(argumentArray[0]), ((groovy.lang.Closure)argumentArray[1]));
        
    }

    public Object $markerMethod$eachLine(URL url, int i,Closure closure) { return null;}
}
