/*
 * Adapts DefaultGroovyMethods.append for a File receiver and an InputStream argument; the call's
 * outcome is not used, and both entry points return null.
 */
package org.codehaus.groovy.runtime;

import java.io.File;
import java.io.InputStream;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure13 extends GeneratedMetaMethod {
    
    public Object invoke(Object object, Object[] args) {
        // The stream is passed on exactly as cast, and this class makes no close call on it
        // itself.
        DefaultGroovyMethods.append((File)object,(InputStream) args[0]);
        return null;
    }
    
    public void $markerMethod$append(File file,InputStream in) {}
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        DefaultGroovyMethods.append(((java.io.File)object),((java.io.InputStream)argumentArray[0]));
        
        return null;
    }
    
}
