/*
 * Wraps a dragged databases folder or connection node in a Transferable that offers exactly one
 * flavor. The flavor is a JVM-local object reference, so the drop side receives the very node
 * object that was dragged rather than a serialized copy.
 */
package oracle.dbtools.raptor.navigator.folders.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import oracle.dbtools.raptor.navigator.db.IConnectionNode;
import oracle.dbtools.raptor.navigator.folders.DatabasesFolder;
import oracle.ide.util.dnd.DragHelper;

public class ConnectionDragHelper implements DragHelper {
    
    /**
     * The representation class named in the MIME type is ConnectionDragHelper, not the node type.
     * Drop helpers find the payload by testing for this flavor with equals.
     */
    public static final DataFlavor CONN_NODE_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref; " + "class=" +
                                                                     ConnectionDragHelper.class.getName(),
                                                                     "Connection Node");

    public ConnectionDragHelper() {
    }

    /**
     * Any other object gets no transferable, so it cannot be dragged through this helper.
     */
    public Transferable getTransferable(Object obj) {
        if ( obj instanceof DatabasesFolder || 
             obj instanceof IConnectionNode)
            return new ConnectionTransferable(obj);
        else
            return null;
    }

    private static class ConnectionTransferable implements Transferable {

        private ConnectionTransferable(Object e) {
            m_data = e;
        }

        /**
         * Returns the stored node itself for the connection flavor and throws
         * UnsupportedFlavorException for any other flavor.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (CONN_NODE_FLAVOR.equals(flavor))
                return m_data;
            else
                throw new UnsupportedFlavorException(flavor);
        }

        public DataFlavor[] getTransferDataFlavors() {
            return FLAVORS;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return CONN_NODE_FLAVOR.equals(flavor);
        }

        private Object m_data;
        /**
         * getTransferDataFlavors returns this same one-element array for every instance.
         */
        private static DataFlavor FLAVORS[] = { CONN_NODE_FLAVOR };

    }
}
