// Stand-in for the IDE host API (not rebuilt here): what the menu bar and the context menus share:
// items made from actions, placed by section and weight.
package oracle.ide.controller;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import oracle.ide.Ide;
import oracle.ide.controls.MenuItem;

public abstract class MenuManager
{
  static final String SECTION = "oracle.ide.menu.section";
  static final String WEIGHT = "oracle.ide.menu.weight";

  /** The main window's menu of that id or label, added to the menu bar when missing. */
  public static JMenu getJMenu(String id)
  {
    return Ide.getMenubar().findOrCreateMenu(id, id);
  }

  /** An item at the action's menu weight. */
  public MenuItem createMenuItem(IdeAction action)
  {
    Object weight = action.getValue(WEIGHT);
    return createMenuItem(action, weight instanceof Float ? (Float) weight : Float.MAX_VALUE);
  }

  /** A menu item showing the action (name, icon, enabled state) and running it when chosen. */
  public MenuItem createMenuItem(IdeAction action, float weight)
  {
    MenuItem item = new MenuItem();
    item.setAction(action);
    item.putClientProperty(WEIGHT, weight);
    return item;
  }

  public JMenu createMenu(String label, Integer mnemonic)
  {
    JMenu menu = new JMenu(label);
    if (mnemonic != null)
    {
      menu.setMnemonic(mnemonic);
    }
    return menu;
  }

  public JMenu createSubMenu(String label, Integer mnemonic)
  {
    return createMenu(label, mnemonic);
  }

  public void add(Component item)
  {
    add(item, Float.MAX_VALUE);
  }

  public abstract void add(Component item, float section);

  /** Orders the container's items by section, then weight (keeping the order of equal ones), a separator between sections. */
  public void sortContainer(Container container)
  {
    List<Component> items = new ArrayList<Component>();
    for (Component c : container.getComponents())
    {
      if (!(c instanceof JPopupMenu.Separator))
      {
        items.add(c);
      }
    }
    items.sort(Comparator.comparingDouble((Component c) -> key(c, SECTION)).thenComparingDouble(c -> key(c, WEIGHT)));
    container.removeAll();
    Float section = null;
    for (Component c : items)
    {
      float s = key(c, SECTION);
      if (section != null && section != s && container instanceof JPopupMenu)
      {
        ((JPopupMenu) container).addSeparator();
      }
      section = s;
      container.add(c);
    }
  }

  static float key(Component c, String key)
  {
    Object v = c instanceof JComponent ? ((JComponent) c).getClientProperty(key) : null;
    return v instanceof Float ? (Float) v : Float.MAX_VALUE;
  }
}
