package oracle.dbtools.raptor.extract.models;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;

/**
 * Check connection access based on different user access credentials.
 * @see ExtractConnectionAccessCatalog
 */
public class ExtractConnectionAccess {
    /**
     * Holds the connection, catalog and schema one extract works against; getKey combines the
     * three into an identity string.
     */
    String _connName = null;
    String _connDisplayName = null;
    String _connUser = null;
    String _dbName = null;                     // potential catalog name, this can be '' if no db name used
    String _schemaName = null;
    Connection _conn = null;                   // keep a reference connection for future access
    boolean _isConnOwner = false;
    boolean _isSpatial = false;
    /**
     * Records whether _isSpatial has been decided, so the spatial lookup runs at most once.
     */
    boolean _isSpatialSet = false;

    /**
     * Builds the access description for the connection and schema of the DB object. <br>
     * @param dbObject
     */
    public ExtractConnectionAccess(final DBObject dbObject) {
        _connName = dbObject.getConnectionName();
        _connDisplayName = Connections.getDisplayName(_connName);
        _dbName = DBURLFormatHelper.getCatalog(dbObject.getURL());
        // Normalised to "" so getKey and the catalog lookups can call isEmpty and equals on it
        // without a null check.
        if (_dbName == null) {
            _dbName = "";
        }
        _schemaName = dbObject.getSchemaName();
        _conn = dbObject.getConnection();
        final Properties connInfo = Connections.getInstance().getConnectionInfo(_connName);
        _connUser =
            connInfo == null ? null : connInfo.getProperty("user");
        // An unquoted user name matches the schema case-insensitively, so user admin owns schema
        // ADMIN. A quoted name has its first and last characters stripped before an exact
        // comparison.
        if (_connUser == null || !_connUser.startsWith("\"")) {
            _isConnOwner = _connUser != null && _connUser.equalsIgnoreCase(_schemaName);
        } else {
            // "USER1" is case sensitive users. use case sensitive comparison.
            _isConnOwner =
                _schemaName.equals(_connUser.substring(1, _connUser.length() -
                                                       1));
        }
    }

    /**
     * Return the connection name.
     * @return
     */
    public String getConnectionName() {
        return _connName;
    }

    /**
     * Return the display name of the connection.
     * @return
     */
    public String getConnectionDisplayName() {
        return _connDisplayName;
    }

    /**
     * Return the connection user account.
     * @return
     */
    public String getConnectionUser() {
        return _connUser;
    }

    /**
     * Return the potential catalog name
     * @return
     */
    public String getDbName() {
        return _dbName;
    }

    /**
     * Return the schema name.
     * @return
     */
    public String getSchemaName() {
        return _schemaName;
    }

    /**
     * Return the connection instance.
     * @return
     */
    public Connection getConnection() {
        return _conn;
    }

    /**
     * Return <b>true</b> if the connection is owned by the <b>schema</b><br>
     * return <b>false</b> if the connection if owned by a <b>different user</b> than <b>schema</b>.
     * @return true if a schema belongs to the connection
     */
    public boolean isConnOwner() {
            return _isConnOwner;
    }

    /**
     * Set if the schema is enabled with spatial usage.
     * @param spatial
     */
    public void isSchemaSpatial(boolean spatial) {
        _isSpatial = spatial;
        _isSpatialSet = true;
    }

    /**
     * Return <b>true</b> if the schema is enabled with spatial use.<br>
     * The method will check the schema status the first time is invoked.
     * @return
     */
    public boolean isSchemaSpatial() {
        // Checks the database on first use only. After that the stored answer is returned, even if
        // the schema has changed since.
        if (!_isSpatialSet)
            setSchemaSpatial();
        return _isSpatial;
    }

    /**
     * Get the unique key for the extract access definition.
     * @return
     */
    public String getKey() {
        // Example: connection dev, no catalog and schema HR give "dev_HR". With catalog cat1 the
        // key is "dev_cat1_HR".
        return _connName + (_dbName.isEmpty() ? "" : "_") + _dbName + "_" + _schemaName;
    }

    /**
     * User readable format of this connection access.
     * @return connection name
     */
    @Override
    public String toString() {
        return _connName;
    }


    /**
     * Discover if current schema is spatial enabled or not.
     */
    public void setSchemaSpatial() {
        if (!_isSpatialSet) {
            // Marked as decided before the query runs, so a failed query is not retried on later
            // calls.
            _isSpatialSet = true;

            DBUtil dbUtil = DBUtil.getInstance(_conn);
            // escape quotes so the schema name stays a literal
            String owner = _schemaName == null ? null : _schemaName.replace("'", "''");
            String num =
                dbUtil.executeReturnOneCol("select count(*) from MDSYS.all_sdo_geom_metadata where OWNER = '" +
                                           owner + "'");
            SQLException se = dbUtil.getLastException();
            // A query failure is logged and the schema is treated as not spatial rather than
            // failing the extract.
            if (se != null) {
                Logger.warn(ExtractConnectionAccess.class, se);
                _isSpatial = false;
            } else {
                // Any count other than "0" means the schema owns geometry metadata.
                _isSpatial = !(num.equals("0"));
            }
        }
    }
}
