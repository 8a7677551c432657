/*
 * Stand-in for the wiztools RESTClient library (not served by any registry): only the members
 * OarRestClient calls. Implementation.of(I) builds the class named I + "Impl" beside I.
 */
package org.wiztools.commons;

public class Implementation {

    public static <T> T of(Class<T> c) {
        try {
            return c.cast(Class.forName(c.getName() + "Impl").getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("no implementation of " + c.getName(), ex);
        }
    }
}
