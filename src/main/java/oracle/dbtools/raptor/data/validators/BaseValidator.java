/*
 * Shared base for the type validators. It stores the locale, the JDBC connection and the precision
 * and scale flags that the registry copies onto each new instance, leaving only validateData to
 * subclasses. Subclasses read these values through the getters or the package fields. For example,
 * the date check uses the connection and locale to build its parser.
 */
package oracle.dbtools.raptor.data.validators;

import java.sql.Connection;
import java.util.Locale;

import oracle.dbtools.data.model.Column;

public abstract class BaseValidator implements ITypeValidator {
    protected Locale _l;
    boolean m_isPrecisionAllowed;
    boolean m_isScaleAllowed;
    boolean m_isScaleImported;
    boolean m_isAddDoubleQuote = false;
    Connection m_connection;
    
    public BaseValidator() {
    }
    
    public abstract boolean validateData(Column col, Object data);
    
    public void setLocale(Locale l) {

        _l = l;
    }
    
    public Locale getLocale()  {
        return _l;
    }
    
    public void setConnection(Connection c) {
        m_connection = c;
    }
    
    public Connection getConnection() {
        return m_connection;
    }
    
    public boolean isPrecisionAllowed() {
        return m_isPrecisionAllowed;
    }
    
    /**
     * The boolean overloads that reuse the is-names act as setters; the registry calls them right
     * after creating an instance.
     */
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
