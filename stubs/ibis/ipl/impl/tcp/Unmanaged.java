/*
 * Stand-in for the IPL runtime: the management members every IPL object has, which no caller
 * uses here, so none is offered.
 */
package ibis.ipl.impl.tcp;

import ibis.ipl.Manageable;
import ibis.ipl.NoSuchPropertyException;

import java.io.PrintStream;
import java.util.Map;

public abstract class Unmanaged implements Manageable {

    /**
     * All management calls throw in this stub; IPL objects answer with their management
     * properties.
     */
    public Map<String, String> managementProperties() { throw new UnsupportedOperationException(); }
    public void setManagementProperties(Map<String, String> properties) throws NoSuchPropertyException { throw new UnsupportedOperationException(); }
    public String getManagementProperty(String key) throws NoSuchPropertyException { throw new UnsupportedOperationException(); }
    public void setManagementProperty(String key, String value) throws NoSuchPropertyException { throw new UnsupportedOperationException(); }
    public void printManagementProperties(PrintStream stream) { throw new UnsupportedOperationException(); }
}
