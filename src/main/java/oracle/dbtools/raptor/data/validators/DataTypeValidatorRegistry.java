/*
 * Maps database type names to validator classes plus three flags: precision allowed, scale allowed
 * and scale imported. It hands out a fresh, configured validator on each lookup. The single
 * instance is built lazily by getInstance, whose private constructor preloads the number,
 * character and date/timestamp types. getValidator instantiates the registered class reflectively
 * and copies the flags onto it. It does not set a locale or connection, so callers supply those,
 * which the date checks need.
 */
package oracle.dbtools.raptor.data.validators;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataTypeValidatorRegistry {
    
    private HashMap<String, DataTypeDef> _valMap = new HashMap<String, DataTypeDef>();
    private static DataTypeValidatorRegistry INSTANCE;

    /**
     * A later registration under the same name replaces the earlier one, because the map key is
     * the type name exactly as given.
     */
    public synchronized void registerValidator(String dataType, Class<? extends ITypeValidator> handlerClass, 
                                               boolean isPrecisionAllowed, boolean isScaleAllowed, boolean isScaleImported) {
        if (_valMap == null) {
            _valMap = new HashMap<String, DataTypeDef>();
        }
        DataTypeDef dtd = new DataTypeDef(handlerClass,isPrecisionAllowed,isScaleAllowed,isScaleImported);
        _valMap.put(dataType, dtd);
    }
    
    public synchronized void unregisterValidator(String dataType) {
        if (_valMap != null) {
            _valMap.remove(dataType);
        } 
    }
    
    /**
     * Lookup is exact and case-sensitive, so "NUMBER" matches but "number" or "VARCHAR2(10)"
     * returns null. Example: "FLOAT" yields a new NumberValidator with precision and scale not
     * allowed and scale imported true. A null type, an unknown type or any failure creating the
     * instance also returns null; a failure is logged as a warning first.
     */
    public ITypeValidator getValidator(String dataType) {
        if (_valMap != null && dataType != null) {
            try {
                DataTypeDef dtd = _valMap.get(dataType);
                if (dtd == null) {
                    return null;
                }
                // Requires an accessible no-argument constructor on the handler class. Each call
                // makes a new object, so the connection or locale set on one validator does not
                // carry over to another.
                ITypeValidator tv = (ITypeValidator)dtd.getHandler().newInstance();
                tv.isPrecisionAllowed(dtd.isPrecisionAllowed());
                tv.isScaleAllowed(dtd.isScaleAllowed());
                tv.isScaleImported(dtd.isScaleImported());
                return tv;
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                return null;
            }
        } else {
            return null;
        }
            
    }
    
    /**
     * The CHAR family allows precision, so CharValidator checks length against the column
     * precision. CLOB does not, so it falls back to the fixed default limit. The TIMESTAMP types
     * allow precision while DATE does not.
     */
    private DataTypeValidatorRegistry() {
        registerValidator("NUMBER",NumberValidator.class, true, true, true);
        registerValidator("INTEGER",NumberValidator.class, false, false, false);
        registerValidator("LONG",NumberValidator.class, false, false, false);
        registerValidator("FLOAT",NumberValidator.class, false, false, true);
        registerValidator("BINARY_DOUBLE",NumberValidator.class, false, false, false);
        registerValidator("BINARY_FLOAT",NumberValidator.class, false, false, false);
        registerValidator("CHAR",CharValidator.class, true, false, false);
        registerValidator("NCHAR",CharValidator.class, true, false, false);
        registerValidator("VARCHAR2",CharValidator.class, true, false, false);
        registerValidator("NVARCHAR2",CharValidator.class,true, false, false);
        registerValidator("CLOB",CharValidator.class, false, false, false);
        registerValidator("DATE",DateValidator.class, false, false, false);
        registerValidator("TIMESTAMP WITH TIME ZONE",DateValidator.class, true, false, false);
        registerValidator("TIMESTAMP WITH LOCAL TIME ZONE",DateValidator.class, true, false, false);
        registerValidator("TIMESTAMP",DateValidator.class, true, false, false);
    }
    
    public static DataTypeValidatorRegistry getInstance() {
        if (INSTANCE == null)  {
            INSTANCE = new DataTypeValidatorRegistry();
        }
        
        return INSTANCE;
    }
    
    /**
     * Holds the handler class and flags for one registered type name. As an inner class, each
     * instance is tied to the registry that created it.
     */
    public class DataTypeDef {
        boolean m_isPrecisionAllowed;
        boolean m_isScaleAllowed;
        boolean m_isScaleImported;
        Class<? extends ITypeValidator> m_handler;
        
        public DataTypeDef(Class<? extends ITypeValidator> clazz,
                           boolean isPrecisionAllowed,
                           boolean isScaleAllowed,
                           boolean isScaleImported) {
            m_handler = clazz;
            m_isPrecisionAllowed = isPrecisionAllowed;
            m_isScaleAllowed = isScaleAllowed;
            m_isScaleImported = isScaleImported;
        }
        
        Class<? extends ITypeValidator> getHandler() {
            return m_handler;
        }

        public boolean isPrecisionAllowed() {
            return m_isPrecisionAllowed;
        }

        public void isPrecisionAllowed(boolean isPrecisionAllowed) {
            m_isPrecisionAllowed = isPrecisionAllowed;
        }

        public boolean isScaleAllowed() {
            return m_isScaleAllowed;
        }

        public void isScaleAllowed(boolean isScaleAllowed) {
            m_isScaleAllowed = isScaleAllowed;
        }

        public boolean isScaleImported() {
            return m_isScaleImported;
        }

        public void isScaleImported(boolean isScaleImported) {
            m_isScaleImported = isScaleImported;
        }
    }

}
