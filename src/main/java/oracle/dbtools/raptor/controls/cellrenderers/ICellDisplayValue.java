/*
 * Supplies display text for a table cell value; CellRenderingFactory asks each registered one in
 * turn.
 */
package oracle.dbtools.raptor.controls.cellrenderers;

import javax.swing.JTable;

public interface ICellDisplayValue {
    /**
     * Returning null lets the next registered provider try.
     */
    public String getText(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column);
}
