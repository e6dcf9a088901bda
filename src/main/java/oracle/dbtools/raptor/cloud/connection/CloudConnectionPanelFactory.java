/*
 * Chooses the editor panel class for a connection type and hands the choice back to the
 * ConnectionPanelFactory base.
 */
package oracle.dbtools.raptor.cloud.connection;

import oracle.dbtools.http.SessionType;
import oracle.dbtools.raptor.cloud.connection.ui.BaseConnectionPanel;
import oracle.dbtools.raptor.cloud.connection.ui.CloudConnectionPanel;
import oracle.dbtools.raptor.cloud.connection.ui.ConnectionPanelFactory;

/**
 * Makes the editor panel of cloud connections.
 */
public class CloudConnectionPanelFactory extends ConnectionPanelFactory {

    @Override
    protected Class<? extends BaseConnectionPanel> getPanelClass(SessionType type) {
        // Comparing by identity works because CloudConnectionType has only one instance; every
        // other type gets null.
        return type == CloudConnectionType.getInstance() ? CloudConnectionPanel.class : null;
    }
}
