/*
 * Adapts DefaultGroovyMethods.readLines for a String receiver with no arguments, returning the
 * List it produces from both entry points.
 */
package org.codehaus.groovy.runtime;

import java.util.List;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure498 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // Only the receiver is used and args is ignored, so an empty array works.
        return DefaultGroovyMethods.readLines((String)object);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.readLines(((String)object));
        
    }

    public List $markerMethod$readLines(String text) {return null;}
   
}
