package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;

/**
 * Asks the user to choose one of the saved connections. While the chooser shows,
 * SELECTOR_ACTIVE is true, so connection events raised meanwhile are marked as such.
 */
public class ConnectionSelectorUI
{
  public static volatile boolean SELECTOR_ACTIVE = false;

  private ConnectionSelectorUI()
  {
  }

  /**
   * @see #getConnection(String, String, String, boolean, boolean)
   */
  public static String getConnection(String title, String message, String selected, boolean connect)
  {
    return getConnection(title, message, selected, connect, false);
  }

  /**
   * @param selected the connection shown first, or null
   * @param connect whether the chosen connection is opened before it is returned
   * @param openOnly whether only the connections that are open now are offered
   * @return the qualified name of the chosen connection, or null when none was chosen (or it
   *         could not be opened)
   */
  public static String getConnection(String title, String message, String selected, boolean connect, boolean openOnly)
  {
    Connections conns = Connections.getInstance();
    List<String> names = new ArrayList<String>();
    for (String name : conns.getConnNames())
    {
      if (!openOnly || conns.isConnectionOpenFast(name))
      {
        names.add(name);
      }
    }
    if (names.isEmpty())
    {
      return null;
    }
    JComboBox combo = new JComboBox(names.toArray());
    combo.setRenderer(new DefaultListCellRenderer()
    {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        Object text = value instanceof String ? Connections.getDisplayName((String) value) : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
      }
    });
    if (selected != null && names.contains(selected))
    {
      combo.setSelectedItem(selected);
    }
    JPanel panel = new JPanel(new BorderLayout(0, 6));
    if (message != null)
    {
      panel.add(new JLabel(message), BorderLayout.NORTH);
    }
    panel.add(combo, BorderLayout.CENTER);

    String chosen = null;
    SELECTOR_ACTIVE = true;
    try
    {
      int answer = JOptionPane.showConfirmDialog(Ide.getMainWindow(), panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (answer == JOptionPane.OK_OPTION)
      {
        chosen = (String) combo.getSelectedItem();
      }
    }
    finally
    {
      SELECTOR_ACTIVE = false;
    }
    if (chosen != null && connect)
    {
      try
      {
        if (conns.getConnection(chosen) == null)
        {
          chosen = null;
        }
      }
      catch (DBException e)
      {
        Logger.getLogger(ConnectionSelectorUI.class.getName()).log(Level.WARNING, e.getMessage(), e);
        chosen = null;
      }
    }
    return chosen;
  }
}
