/*
 * Routes eachLine on a File receiver, an int and a Closure to DefaultGroovyMethods.eachLine and
 * returns its result; invoke casts the raw arguments, while doMethodInvoke coerces them first and
 * then delegates to doMethodInvoke0.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import java.io.File;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class DgmClosure126 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // args[0] goes through DefaultTypeTransformation.intUnbox rather than a cast, so a boxed
        // Integer 2 arrives at the int parameter as the primitive 2.
        return DefaultGroovyMethods.eachLine(((File)object),DefaultTypeTransformation.intUnbox(args[0]),(Closure) args[1]);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.eachLine(((java.io.File)object), org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.intUnbox(argumentArray[0]), ((groovy.lang.Closure)argumentArray[1]));
        
    }
    
    public Object $markerMethod$eachLine(File file,int i,Closure closure) { return null;}
}
