/*
 * Holds import settings in a map keyed by ImportKeys, with typed getters that substitute defaults
 * for keys that are unset.
 */
package oracle.dbtools.raptor.data.core;

import java.util.HashMap;

public class ImportProperties {

    protected HashMap<ImportKeys, Object> _iProps = new HashMap<ImportKeys, Object>();
    public static final String IMPORT_PROPERTIES = "IMPORT_PROPERTIES";
    
    
    public void put(ImportKeys key, Object value) {
        _iProps.put(key, value);
    }
    
    public Object get(ImportKeys key) {
        return _iProps.get(key);
    }
    
    public Boolean getValueBoolean(ImportKeys key) {
        // A missing key yields false here and -1 in getValueInteger; a stored value of another
        // type throws ClassCastException.
        return null ==  _iProps.get(key) ? false : (Boolean) _iProps.get(key);
    }
    
    public Integer getValueInteger(ImportKeys key) {
        return null ==  _iProps.get(key) ? -1 : (Integer) _iProps.get(key);
    }
}
