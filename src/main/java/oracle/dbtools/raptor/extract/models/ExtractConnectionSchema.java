/*
 * Bundles a connection name, schema name and JDBC connection; getKey joins the two names with an
 * underscore and toString shows only the connection name.
 */
package oracle.dbtools.raptor.extract.models;

import java.sql.Connection;

public class ExtractConnectionSchema {
    
    String _cName   = null;
    String _sName   = null;
    Connection _conn = null;
    
    
    public ExtractConnectionSchema(String cName, String sName, Connection conn) {
        _cName = cName;
        _sName = sName;
        _conn = conn;
    }
    
    public String getConnectionName() {
        return _cName;
    }
    
    public String getSchemaName() {
        return _sName;
    }
    
    public Connection getConnection() {
        return _conn;
    }
    
    /**
     * For connection "dev" and schema "HR" the key is "dev_HR".
     */
    public String getKey() {
        return _cName + "_" + _sName;
    }
    
    @Override
    public String toString() {
        return _cName;
    }
    
}
