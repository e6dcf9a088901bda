/*
 * Grid cell tied to a named database connection. Its display text comes from DataTypesUtil, using
 * that connection and flags read from DBConfig, and falls back to the superclass text on any
 * failure.
 */
package oracle.dbtools.raptor.controls.grid;

import java.sql.Connection;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.javatools.db.DBException;

public class DBGridCell extends RaptorGridCell {
    private String _connectionName;
    
    public DBGridCell() {
        super();
_connectionName = null;
    }
    
    public DBGridCell(Object value,  String connectionName) {
        super(value);
this._connectionName = connectionName;
    }
    
    public DBGridCell(Object value) {
        this(value, null);
    }

    @Override
    protected String computeDisplayValue(int maxLength) {
        try {
        // Each enabled config switch ORs in its bit, so with both on the formatter receives
        // SHOW_STRUCT | SHOW_XMLTYPE.
        int flags = 0;
        if (DBConfig.getInstance().getBoolean("DISPLAY_STRUCT_VALUE_IN_GRID"))
          flags |= DataTypesUtil.SHOW_STRUCT;
        if (DBConfig.getInstance().getBoolean("DISPLAY_XMLTYPE_VALUE_IN_GRID"))
          flags |= DataTypesUtil.SHOW_XMLTYPE;
        return DataTypesUtil.stringValue(getCellData(), getConnection(), maxLength, true, flags);
        } catch(Exception e) {
            return super.computeDisplayValue(maxLength);
        }
    }
    
    protected final Connection getConnection() {
        // The connection is looked up by name on every call, and a DBException from the lookup
        // leaves the result null.
        Connection connection = null;
        try {
            connection = Connections.getInstance().getConnection(_connectionName, false);
        } catch (DBException e) {
        
        }
        return connection;
    }
    
    public String getConnectionName() {
        return _connectionName;
    }
}
