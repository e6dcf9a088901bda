/*
 * Maps ImportProperties objects to values; since ImportProperties does not override equals or
 * hashCode, lookups match by instance identity.
 */
package oracle.dbtools.raptor.data.core;

import java.util.HashMap;

public class ImportPropertiesEnum {
	private HashMap<ImportProperties, Object> _importProperties = new HashMap<ImportProperties, Object>();

    public Object get(ImportProperties property) {
        return _importProperties.get(property);
    }
    
    public void put(ImportProperties property, Object value) {
         _importProperties.put(property,value);
    }  
  
}
