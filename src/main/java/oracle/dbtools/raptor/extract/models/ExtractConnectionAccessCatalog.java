package oracle.dbtools.raptor.extract.models;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Build connection access catalog for all objects based on <b>connection + catalog + schema</b> access.
 * The catalog is simplified if same connection + schema are used with different objects or if multiple
 * connection but same schemas are used with objects.
 */
public class ExtractConnectionAccessCatalog {

    /**
     * Holds one entry per distinct connection + catalog + schema, in the order the objects were
     * first seen.
     */
    ArrayList<ExtractConnectionAccess> _connAccessCatalog = new ArrayList<ExtractConnectionAccess>();

    /**
     * Constructor for basic list of extract objects. Automatically load spatial for
     * connections which allow it.
     * @param objects
     */
    public ExtractConnectionAccessCatalog(List<ExtractObject> objects) {
        // The default eagerly loads spatial status for Oracle connections.
        this(objects, true);
    }

    /**
     * The option to automatically load spatial required description for all connection object.
     *
     * @param objects
     * @param loadSpatial
     */
    public ExtractConnectionAccessCatalog(final List<ExtractObject> objects, boolean loadSpatial) {
        for (ExtractObject extractObject : objects) {
            final DBObject dbObject = extractObject.getDBObject();
            // The first object seen for a given connection + catalog + schema creates the entry.
            // Later objects with the same three values reuse it.
            if (!contains(dbObject)) {
                final ExtractConnectionAccess connAccess =
                    new ExtractConnectionAccess(dbObject);
                // Without eager loading, or for non-Oracle connections, spatial status is looked
                // up on the first isSchemaSpatial call instead.
                if (loadSpatial) {
                    // set spatial status for Oracle connections
                    if (Connections.getInstance().isOracle(connAccess.getConnection())) {
                        connAccess.setSchemaSpatial();
                    }
                }
                _connAccessCatalog.add(connAccess);
            }
        }
    }

    /**
     * Return the collection of extract connection access catalog.
     * @return
     */
    public Collection<ExtractConnectionAccess> getExtractConnectionAccessCatalog() {
        // Returns the backing list itself, so changes made through it alter this catalog.
        return _connAccessCatalog;
    }

    /**
     * Return a list of unique connection instances for accessing extract definitions.
     * @return
     */
    public List<Connection> getConnections() {
        final ArrayList<Connection> connections =
            new ArrayList<Connection>();
        // Several entries can share one Connection, such as two schemas on the same connection.
        // Each Connection is listed once, in catalog order.
        for (ExtractConnectionAccess connAccess : _connAccessCatalog) {
            if (!connections.contains(connAccess.getConnection()))
                connections.add(connAccess.getConnection());
        }
        return connections;
    }

    /**
     * Connection access catalog size.
     * @return
     */
    public int size() {
        return _connAccessCatalog.size();
    }

    /**
     * Check if the DB object <b>connection + catalog + schema</b> is part of the access catalog.<br>
     * @param dbObject
     * @return <b>true</b> if the connection is inside the access catalog.
     */
    public boolean contains(DBObject dbObject) {
        for (ExtractConnectionAccess connAccess : _connAccessCatalog) {
            // Matches on the same three values that make up ExtractConnectionAccess.getKey.
            if (connAccess.getConnectionName().equals(dbObject.getConnectionName()) &&
                connAccess.getDbName().equals(DBURLFormatHelper.getCatalog(dbObject.getURL())) &&
                connAccess.getSchemaName().equals(dbObject.getSchemaName()))
                return true;
        }
        return false;
    }

    /**
     * Check if the schema is spatial. The schema is defined by DB object connection specifications.
     *
     * @param dbObject
     * @return <b>true</b> if the schema is spatial enabled.
     */
    public boolean isSchemaSpatial(DBObject dbObject) {
        for (ExtractConnectionAccess connAccess : _connAccessCatalog) {
            if (connAccess.getConnectionName().equals(dbObject.getConnectionName()) &&
                connAccess.getDbName().equals(DBURLFormatHelper.getCatalog(dbObject.getURL())) &&
                connAccess.getSchemaName().equals(dbObject.getSchemaName())) {
                return connAccess.isSchemaSpatial();
            }
        }
        // An object with no catalog entry is reported as not spatial.
        return false;
    }

}
