/*
 * On IDE startup, registers a drop helper for database connection nodes, so that dropping an APEX
 * navigator node onto an open Oracle connection opens the deploy wizard.
 */
package oracle.dbtools.raptor.apex;

import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.ide.Addin;
import oracle.ide.util.dnd.DragDropManager;

public class DeployToOracleAddin implements Addin {

    public DeployToOracleAddin() {
        super();
    }

    public void initialize() {
        registerDragAndDropHelpers();        
    }

    private void registerDragAndDropHelpers() {
        DragDropManager manager = DragDropManager.getInstance();
        manager.registerDropHelperForInstance(new DeployToOracleDropHelper(), DatabaseConnection.class);
    }
}
