package oracle.dbtools.raptor.controls.celleditor;

import java.awt.Component;

import javax.swing.JTable;

/**
 * A grid cell value that brings its own editor component.
 */
public interface ICellEditor
{
  Component getComponent(JTable table, Object value, int row, int column);

  /**
   * @return the edited value
   */
  Object getValue();
}
