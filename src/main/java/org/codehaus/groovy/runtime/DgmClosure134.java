/*
 * Adapts eachLine for a URL receiver with a String, an int and a Closure, forwarding to
 * DefaultGroovyMethods.eachLine and returning its result.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import java.net.URL;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class DgmClosure134 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // The argument layout is String, int, Closure; for example, args {s, Integer 1, c} reaches
        // eachLine as (url, s, 1, c), with the 1 produced by intUnbox.
        return DefaultGroovyMethods.eachLine(((URL)object),(String) args[0],DefaultTypeTransformation.intUnbox(args[1]),(Closure) args[2]);        
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion replaces the array first, so doMethodInvoke0 applies its casts to the coerced
        // elements.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.eachLine(((java.net.URL)object), ((String)argumentArray[0]), org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.intUnbox(argumentArray[1]), ((groovy.lang.Closure)argumentArray[2]));
        
    }

    public Object $markerMethod$eachLine(URL url, String s, int i,Closure closure) { return null;}
}
