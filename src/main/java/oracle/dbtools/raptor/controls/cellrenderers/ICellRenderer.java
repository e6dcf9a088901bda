/*
 * Combines a component renderer and a text provider so that one object registers with
 * CellRenderingFactory under both roles.
 */
package oracle.dbtools.raptor.controls.cellrenderers;

import javax.swing.table.TableCellRenderer;

public interface ICellRenderer extends TableCellRenderer, ICellDisplayValue {

}
