package oracle.dbtools.raptor.data.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import oracle.dbtools.data.model.Column;

/**
 * Shows a column by the name of the data file field that feeds it.
 */
public class SourceColumnRenderer extends DefaultListCellRenderer
{
  private static final long serialVersionUID = 1L;

  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    Object text = value instanceof Column ? ((Column) value).getSourceColumnName() : value;
    return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
  }
}
