package oracle.dbtools.raptor.service.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public abstract class AbstractService {

    /**
     * Runs the work in a background task on the named connection, reporting an error
     * if the connection does not exist or cannot be opened.
     *
     * @param connectionName The connection name.
     * @param work The work to perform with the connection.
     */
    protected void runTask(final String connectionName, final Consumer<Connection> work) {
        final RaptorTask<Void> task = new RaptorTask<Void>(CommonArb.getString("SERVICE_CONNECTING"), false, IRaptorTaskRunMode.MODAL_OPTIONAL) { //$NON-NLS-1$

            @Override
            protected Void doWork() throws TaskException {
                try {
                    // A null result means no connection has this name. DBException means it exists
                    // but could not be opened, and it gets its own message.
                    final Connection connection = Connections.getInstance().getConnection(connectionName);
                    if (connection != null) {
                        try {
                            work.accept(connection);
                        } catch (RuntimeException re) {
                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "unable to perform action", re); //$NON-NLS-1$
                        }
                    } else {
                        // Dialogs go through the Swing event thread because this body runs inside
                        // the background task.
                        SwingUtilities.invokeLater(() -> MessageDialog.error(Ide.getMainWindow(), CommonArb.format("SERVICE_CONNECTION_DOESNT_EXIST", Connections.getDisplayName(connectionName)), CommonArb.getString("SERVICE_ERROR"), null));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                } catch (DBException dbe) {
                    SwingUtilities.invokeLater(() -> MessageDialog.error(Ide.getMainWindow(), CommonArb.format("SERVICE_UNABLE_TO_CONNECT", Connections.getDisplayName(connectionName), dbe.getLocalizedMessage()), CommonArb.getString("SERVICE_ERROR"), null)); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return null;
            }

        };
        // Once queued, the task cannot be cancelled.
        task.setCancellable(false);
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Return the current user name of the connection.
     *
     * @param connection The connection to query.
     * @return The user name, or null if it could not be determined.
     */
    protected String getUserName(final Connection connection) {
        String userName = null;
        // The query runs only while this lock is held. If the lock is refused, no query is made
        // and null is returned.
        if (Connections.getInstance().lock(connection)) {
            try (final PreparedStatement st = connection.prepareStatement("SELECT USER FROM DUAL")) { //$NON-NLS-1$
                final ResultSet rs = st.executeQuery();
                // The return of next() is not checked. Any SQLException, including reading with no
                // current row, yields null.
                rs.next();
                userName = rs.getString("USER"); //$NON-NLS-1$
            } catch (SQLException sqle) {
                userName = null;
            } finally {
                // The unlock happens only after a successful lock, and on every exit path.
                Connections.getInstance().unlock(connection);
            }
        }
        return userName;
    }
}
