package oracle.dbtools.raptor.data.ui;

import oracle.dbtools.data.model.Column;

/**
 * Implemented by pages that share column mappings through ColumnMapMediator. A page is told of
 * changes made by the others, never of its own.
 */
public interface ColumnMapNotificationListener {
    
    /**
     * Get the current column selection for a particular panel/page
     * @return the selected column
     */
    public Column getCurrentSelection() ;
    
    /**
     * Get the notification that the column mapping has change
     * @param changedListener ColumnMapNotificationListener
     */
    public void handleMapChange(ColumnMapNotificationListener changedListener);
}
