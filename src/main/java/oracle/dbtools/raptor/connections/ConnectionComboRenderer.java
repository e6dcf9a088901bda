package oracle.dbtools.raptor.connections;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import oracle.dbtools.raptor.utils.Connections;

/**
 * Renders connection names in a combo box, qualified ones by their display names; the empty "no
 * selection" entry keeps a full row height.
 */
public class ConnectionComboRenderer extends DefaultListCellRenderer
{
  private static final long serialVersionUID = 1L;

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    String text = value != null ? value.toString() : "";
    String store = text.length() > 0 ? Connections.getStoreName(text) : null;
    if (store != null && store.length() > 0)
    {
      // a database connection's qualified name ("IdeConnections%23name") shows as its display name
      text = Connections.getDisplayName(text);
    }
    super.getListCellRendererComponent(list, text.length() > 0 ? text : " ", index, isSelected, cellHasFocus);
    setToolTipText(text.length() > 0 ? text : null);
    return this;
  }
}
