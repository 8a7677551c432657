/*
 * Connects eachLine for a Reader receiver, an int and a Closure to DefaultGroovyMethods.eachLine;
 * invoke casts the raw arguments, and doMethodInvoke coerces them before doMethodInvoke0 applies
 * the same casts.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import java.io.Reader;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class DgmClosure129 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // The int comes from intUnbox on args[0], so a boxed Integer 3 reaches eachLine as 3;
        // args[1] must already be a Closure.
        return DefaultGroovyMethods.eachLine(((Reader)object),DefaultTypeTransformation.intUnbox(args[0]),(Closure)args[1]);        
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.eachLine(((java.io.Reader)object),org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.intUnbox(argumentArray[0]), ((groovy.lang.Closure)argumentArray[1]));
        
    }
    
    public Object $markerMethod$eachLine(Reader r,int i,Closure closure) { return null;}
}
