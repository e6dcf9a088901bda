// Stand-in for the IDE host API (not rebuilt here): the main window's menu bar.
package oracle.ide.controller;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class Menubar extends MenuManager
{
  private static final String ID = "oracle.ide.menu.id";

  private final JMenuBar _bar = new JMenuBar();

  public JMenuBar getGUI()
  {
    return _bar;
  }

  /** The top-level menu of that id (or label); a new one with the label is added when missing. */
  public JMenu findOrCreateMenu(String id, String label)
  {
    for (int i = 0; i < _bar.getMenuCount(); i++)
    {
      JMenu m = _bar.getMenu(i);
      if (m != null && (id.equals(m.getClientProperty(ID)) || id.equals(m.getText())))
      {
        return m;
      }
    }
    JMenu menu = new JMenu(label);
    menu.putClientProperty(ID, id);
    _bar.add(menu);
    _bar.revalidate();
    return menu;
  }

  /** Adds a top-level menu. */
  @Override
  public void add(Component item, float section)
  {
    _bar.add(item);
    _bar.revalidate();
  }

  /** Adds the item to the menu, ordered by weight. */
  public void add(Component item, JMenu menu)
  {
    if (item instanceof JComponent && ((JComponent) item).getClientProperty(SECTION) == null)
    {
      ((JComponent) item).putClientProperty(SECTION, 0f);
    }
    menu.add(item);
    sortContainer(menu.getPopupMenu());
  }
}
