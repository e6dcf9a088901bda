package oracle.dbtools.raptor.connections;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders connection names in a combo box; the empty "no selection" entry keeps a full row height.
 */
public class ConnectionComboRenderer extends DefaultListCellRenderer
{
  private static final long serialVersionUID = 1L;

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    String text = value != null ? value.toString() : "";
    super.getListCellRendererComponent(list, text.length() > 0 ? text : " ", index, isSelected, cellHasFocus);
    setToolTipText(text.length() > 0 ? text : null);
    return this;
  }
}
