/*
 * Renders a list cell for a Column as its name and type joined by two spaces, and hands any other
 * value to the default renderer unchanged.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import oracle.dbtools.data.model.Column;

/**
 * Shows a table column by its name and type, e.g. "HIRED  DATE".
 */
public class ColumnListRenderer extends DefaultListCellRenderer
{
  private static final long serialVersionUID = 1L;

  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    Object text = value;
    if (value instanceof Column)
    {
      Column c = (Column) value;
      // A column whose type is null shows its name alone, e.g. EMPNO with no type gives "EMPNO"
      // with no trailing spaces.
      text = c.getType() != null ? c.getName() + "  " + c.getType() : c.getName(); //$NON-NLS-1$
    }
    return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
  }
}
