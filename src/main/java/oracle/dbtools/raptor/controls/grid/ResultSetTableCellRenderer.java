/*
 * Renders result-grid cells by trying three sources in order and keeping the first non-null
 * component. It first tries a renderer class named by the cell's query column, then
 * CellRenderingFactory, then the default renderer given at construction. A column class that is
 * neither a TableCellRenderer nor an ICellDisplayValue is thrown as an error, while load failures
 * are only logged.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.Component;
import java.io.Serializable;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.raptor.controls.cellrenderers.CellRenderingFactory;
import oracle.dbtools.raptor.controls.cellrenderers.ICellDisplayValue;
import oracle.dbtools.raptor.query.Column;

/**
 * The default TableCellRenderer for {@link ResultSetTable}.
 */
public class ResultSetTableCellRenderer implements TableCellRenderer, Serializable {
  /**
   * The default TableCellRenderer used when no extended type rendering is required.
   */
  final protected TableCellRenderer defaultRenderer;

  /**
   * Construct a ResultSetTableCellRenderer.
   */
  public ResultSetTableCellRenderer() {
    // DefaultResultSetTableCellRenderer becomes the last fallback.
    this(new DefaultResultSetTableCellRenderer());
  }

  /**
   * Construct a ResultSetTableCellRenderer specifying the default table cell renderer.
   * @param defaultRenderer the renderer used when no other renderer applies
   */
  protected ResultSetTableCellRenderer(TableCellRenderer defaultRenderer) {
    this.defaultRenderer = defaultRenderer;
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
    boolean isSelected, boolean hasFocus, int row, int column) {
    // A table of any other type has no grid model, so only the factory and default renderer are
    // tried.
    ResultSetTable rsTable = (table instanceof ResultSetTable ? (ResultSetTable)table : null);
    ResultSetTableModel model = (rsTable != null ? rsTable.getGridModel() : null);

    Component comp = null;
    Object tmpValue = null;

    if ( model != null ) {
      Column col = model.getQueryColumn(row, column);

      // The column's renderer class is loaded through its class loader when it has one, and a new
      // instance is created on each call.
      if (col != null && col.getCellRenderer() != null) {
          try {
              Object o = null;
              ClassLoader cl = col.getClassLoader();
              if (cl == null) {
                  o = Class.forName(col.getCellRenderer()).newInstance();
              } else {
                  o = Class.forName(col.getCellRenderer(), true, cl).newInstance();
              }
              if (o instanceof TableCellRenderer) {
                  comp = ((TableCellRenderer)o).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
              } else if (o instanceof ICellDisplayValue) {
                  // accepted; no component is created here
              } else {
                  // Any other type is thrown, while load failures below are only logged and fall
                  // through to the factory.
                  RuntimeException rte =
                          new RuntimeException("Must implement a TableCellRenderer or an ICellDisplayValue");
                  Logger.getLogger(getClass().getName()).
                          throwing(getClass().getName(), "getTableCellRendererComponent", rte);
                  throw rte;
              }
          } catch (InstantiationException ie) {
              Logger.getLogger(getClass().getName()).severe(ie.getLocalizedMessage());
          } catch (IllegalAccessException ie) {
              Logger.getLogger(getClass().getName()).severe(ie.getLocalizedMessage());
          } catch (ClassNotFoundException ie) {
              Logger.getLogger(getClass().getName()).severe(ie.getLocalizedMessage());
          }
      }
    }

    if (comp == null) { // then try factory
      comp = CellRenderingFactory.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
    if (comp == null) { // then do default
      // The default renderer runs only when both the column renderer and the factory gave no
      // component.
      comp = defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
    return comp;
  }

}
