/*
 * Opens a database object's default viewer through a drill link for the connection's current user,
 * once the named connection is open.
 */
package oracle.dbtools.raptor.service.impl;

import java.sql.Connection;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.grid.DefaultDrillLink;
import oracle.dbtools.raptor.service.db.DBViewer;

public class DBViewerImpl
    extends AbstractService
    implements DBViewer {

    @Override
    public void show(final String conneName, final String objName, final String objType) {
        // The connection is obtained on a background task, then the viewer is built on the Swing
        // event thread.
        runTask(conneName, (connection) -> {
            SwingUtilities.invokeLater(
                () -> showViewer(connection, conneName, objName, objType));
        });

    }

    private void showViewer(final Connection connection, final String conneName, final String objName, final String objType) {
        final String userName = getUserName(connection);
        final DefaultDrillLink vl = new DefaultDrillLink();
        // Argument order is user, type, name; a null user name is passed as is.
        vl.setArgs(new String[] {userName, objType, objName});
        vl.setConnName(conneName);
        vl.performDrill();
    }

}
