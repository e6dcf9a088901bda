/*
 * Contract for a per-type value validator: validateData decides whether a value fits a column,
 * while the locale, connection and precision and scale flags configure how that decision is made.
 */
package oracle.dbtools.raptor.data.validators;

import java.sql.Connection;
import java.util.Locale;

import oracle.dbtools.data.model.Column;

public interface ITypeValidator {
    
    boolean validateData(Column column, Object data);

    void setLocale(Locale l);
    
    Locale getLocale();
    
    void setConnection(Connection c); 
    
    Connection getConnection();
    
    void isPrecisionAllowed(boolean isPrecisionAllowed);
    
    boolean isPrecisionAllowed();
    
    void isScaleAllowed(boolean isScaleAllowed);
    
    boolean isScaleAllowed();
    
    void isScaleImported(boolean isScaleImported);
    
    boolean isScaleImported();
    
}
