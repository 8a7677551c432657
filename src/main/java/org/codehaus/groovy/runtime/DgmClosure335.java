/*
 * Adapts DefaultGroovyMethods.leftShift for a File receiver and an InputStream argument, returning
 * that call's result from invoke and, after argument coercion, from doMethodInvoke.
 */
package org.codehaus.groovy.runtime;

import java.io.File;
import java.io.InputStream;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure335 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // On the raw path both the receiver and args[0] are cast as given, so a non-InputStream
        // argument throws ClassCastException here.
        return DefaultGroovyMethods.leftShift((File)object,(InputStream) args[0]);
    }
    
    public File $markerMethod$leftShift(File f,InputStream in) { return null;}
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.leftShift(((java.io.File)object), ((java.io.InputStream)argumentArray[0]));
        
    }
    
}
