/*
 * Plugs the NoSQL connection type into the Connections navigator by answering the base class's
 * queries: type id, new-connection command and label, weight, controller and root node. Viewers
 * are registered only for OnsdObject elements, through their own register call. getConnectionNode
 * returns null for every name and create flag.
 */
package oracle.dbtools.raptor.onsd.navigator;

import oracle.dbtools.raptor.navigator.db.BaseConnectionNode;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DatabaseTypeRoot;
import oracle.dbtools.raptor.navigator.db.DatabaseTypeSupport;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.ide.controller.Controller;

/**
 * The NoSQL connection type of the Connections navigator: its root (NoSQL Connections), its
 * controller, its New connection command and the viewer tabs of its objects.
 */
public class OnsdDatabaseSupport extends DatabaseTypeSupport {

    protected String getID() {
        return "sqldev.onsd";
    }

    protected int getNewCommandID() {
        return OnsdController.NEW_ONSD_CONN_CMD_ID;
    }

    protected String getNewLabelForSubmenu() {
        return OnsdBrowserResources.getString("NEW_CONN_TITLE");
    }

    protected int getWeight() {
        return 1001;
    }

    protected Controller createController(DBNavigatorWindow window) {
        return OnsdController.getInstance();
    }

    protected DatabaseTypeRoot getRoot() {
        return OnsdConnections.getInstance();
    }

    protected void registerViewers(ViewableElement element) {
        // Elements that are not OnsdObject get no viewers registered.
        if (element instanceof OnsdObject) {
            ((OnsdObject) element).register();
        }
    }

    protected <T> BaseConnectionNode<T> getConnectionNode(String connectionName, boolean create) {
        // Returns null whether or not create is requested.
        return null;
    }
}
