/*
 * Flips PL/Scope identifier collection for the session behind the selected object's connection. It
 * gets the connection, requires an 11g or newer database, reads the current plscope_settings
 * value, shows it to the user and then issues an ALTER SESSION setting the opposite value. Failure
 * to get the connection, an old version or a failed query each show an error dialog and return
 * early. Any other exception is wrapped in a RuntimeException.
 */
package oracle.dbtools.raptor.dialogs.actions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/*
 * Toggles the session's PLSCOPE_SETTINGS between IDENTIFIERS:ALL and IDENTIFIERS:NONE.
 */
public class TogglePLScope extends AbstractMenuAction {
    public TogglePLScope() {
        super();
    }

    public void launch() {
        try {
            Connection connection = null;
            try {
                // Any exception here, including one from a missing DB object, ends the action with
                // an error dialog.
                connection = getDBObject().getConnection();
            } catch (Exception e) {
                MessageDialog.error(Ide.getMainWindow(), Messages.getString("TogglePLScope.0"), Messages.getString("TogglePLScope.1"), null);
                return;
            }
            // A database older than 11g (no PL/Scope) gets an error; nothing is queried or changed.
            if (!RaptorVersionTracker.checkVersion(connection, null, DBUtil.ORACLE11g_VERSION)) {
                MessageDialog.error(Ide.getMainWindow(), Messages.getString("TogglePLScope.2"), Messages.getString("TogglePLScope.3"), null);
                return;
            }
            Statement statement = connection.createStatement();
            try {
            ResultSet rs = null;
            try {
                rs =
                    statement.executeQuery("select value from v$parameter where lower(name) = 'plscope_settings'"); //$NON-NLS-1$
            } catch (Exception e) {
                MessageDialog.error(Ide.getMainWindow(), Messages.getString("TogglePLScope.5"), Messages.getString("TogglePLScope.6"), null);
                return;
            }
            rs.next();
            // The match is exact and case-sensitive; any other value, including null or
            // IDENTIFIERS:NONE, counts as not ALL. For example, "IDENTIFIERS:ALL" leads to setting
            // NONE, and anything else leads to setting ALL.
            boolean idAll = "IDENTIFIERS:ALL".equals(rs.getString("value")); //$NON-NLS-1$ //$NON-NLS-2$
            rs.close();
            // The message reports the value as it was before the change below.
            MessageDialog.information(Ide.getMainWindow(), Messages.getString("TogglePLScope.9") + (idAll?Messages.getString("TogglePLScope.10"):Messages.getString("TogglePLScope.11")), //$NON-NLS-1$ //$NON-NLS-2$
                                      "PLSCOPE_SETTINGS", null);
            if (idAll) {
                statement.execute("alter session set PLSCOPE_SETTINGS='IDENTIFIERS:NONE'"); //$NON-NLS-1$
            } else {
                statement.execute("alter session set PLSCOPE_SETTINGS='IDENTIFIERS:ALL'"); //$NON-NLS-1$
            }
            } finally {
                // Reached on every path after the statement is created, including the early return
                // when the query fails.
                statement.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
