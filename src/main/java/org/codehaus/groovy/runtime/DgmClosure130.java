/*
 * Adapts eachLine on a String receiver with an int and a Closure to DefaultGroovyMethods.eachLine,
 * returning whatever that call returns from both invoke and doMethodInvoke.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class DgmClosure130 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // Unlike the String-and-Closure form, the int comes first here: intUnbox converts args[0],
        // and args[1] is cast to Closure.
        return DefaultGroovyMethods.eachLine((String)object,DefaultTypeTransformation.intUnbox(args[0]),(Closure) args[1]);        
    }
    
    public Object $markerMethod$eachLine(String str, int i,Closure closure) { return null;}
    
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // coerceArgumentsToClasses replaces the array before doMethodInvoke0 unboxes and casts its
        // elements.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
       return DefaultGroovyMethods.eachLine(((String)object), org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.intUnbox(argumentArray[0]), ((groovy.lang.Closure)argumentArray[1]));
        
    }
    
}
