/*
 * Adds JDBC Connection overloads to VersionTracker: each wraps the connection in a
 * DefaultConnectionIdentifier and delegates to the identifier-based getDbVersion or checkVersion
 * it inherits.
 */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;

public class RaptorVersionTracker extends VersionTracker {

    public RaptorVersionTracker() {
        super();
    }
    
    public static final Version getDbVersion(Connection connection) {
        return getDbVersion(DefaultConnectionIdentifier.createIdentifier(connection));
    }
    
    public static final boolean checkVersion(Connection conn,Version minDBVersion, Version maxDBVersion) {
        return checkVersion(DefaultConnectionIdentifier.createIdentifier(conn), minDBVersion, maxDBVersion);
    }    
}
