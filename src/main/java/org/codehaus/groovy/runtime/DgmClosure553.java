/*
 * Adapts splitEachLine for a String receiver, a String argument and a Closure to
 * DefaultGroovyMethods.splitEachLine and returns its result; doMethodInvoke coerces the arguments
 * before doMethodInvoke0 casts them.
 */
package org.codehaus.groovy.runtime;

import groovy.lang.Closure;

import org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class DgmClosure553 extends GeneratedMetaMethod{
    
    public Object invoke(Object object, Object[] args) {
        // Order matters: args[0] is the String and args[1] the Closure; if they are reversed, the
        // first cast throws ClassCastException.
        return DefaultGroovyMethods.splitEachLine((String)object,(String)args[0],(Closure)args[1]);        
    }
    
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        
        return doMethodInvoke0(object, argumentArray);
                    
    }
    
    private Object doMethodInvoke0(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.splitEachLine(((String)object), ((String)argumentArray[0]), ((groovy.lang.Closure)argumentArray[1]));
        
    }

    public Object $markerMethod$splitEachLine(String str,String s,Closure closure) { return null;}
}
