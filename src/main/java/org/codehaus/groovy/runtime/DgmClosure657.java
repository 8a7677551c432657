/*
 * Adapts withObjectInputStream for a File receiver with a ClassLoader and a Closure, returning the
 * result of DefaultGroovyMethods.withObjectInputStream from both entry points.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import java.io.File;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure657 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // The argument order is ClassLoader then Closure; args {loader, c} becomes
        // withObjectInputStream(file, loader, c), and a null loader passes the cast unchanged.
        return DefaultGroovyMethods.withObjectInputStream((File)object,(ClassLoader)args[0],(Closure)args[1]);
    }
    
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.withObjectInputStream(((java.io.File)object), ((java.lang.ClassLoader)argumentArray[0]), ((groovy.lang.Closure)argumentArray[1]));
        
    }
    
    public Object $markerMethod$withObjectInputStream(File f, ClassLoader l,Closure closure) {return null;}
}
