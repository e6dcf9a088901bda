/*
 * Registers the connection drag and drop helpers with the IDE's shared DragDropManager when the
 * add-in is initialized. Connection nodes and the databases folder become draggable, and the
 * databases folder and connection folder owners become drop targets.
 */
package oracle.dbtools.raptor.navigator.folders.dnd;

import oracle.dbtools.raptor.navigator.db.ConnectionFolderOwner;
import oracle.dbtools.raptor.navigator.db.IConnectionNode;
import oracle.dbtools.raptor.navigator.folders.DatabasesFolder;
import oracle.ide.Addin;
import oracle.ide.util.dnd.DragDropManager;

/**
 *  ConnectionDragAndDrop 
 *  
 *  Add helpers to drag and drop connections
 *  
 */
public class ConnectionDragAndDropAddin implements Addin {
    public ConnectionDragAndDropAddin() {
    }

    public void initialize() {
        DragDropManager mgr = DragDropManager.getInstance();        
        mgr.registerDragHelperForInstance(new ConnectionDragHelper(), IConnectionNode.class);
        mgr.registerDragHelperForInstance(new ConnectionDragHelper(), DatabasesFolder.class);
        // Drop helpers are registered for the same two element types that
        // ConnectionDropHelper.canTransferData accepts.
        mgr.registerDropHelperForInstance(new ConnectionDropHelper(), DatabasesFolder.class);
        mgr.registerDropHelperForInstance(new ConnectionDropHelper(), ConnectionFolderOwner.class);
    }
}
