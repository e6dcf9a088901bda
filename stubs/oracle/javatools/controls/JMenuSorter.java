// Stand-in for the IDE host API (not rebuilt here): keeps a menu's items in alphabetical order.
package oracle.javatools.controls;

import java.awt.Component;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public final class JMenuSorter
{
  private static final String SORTED = JMenuSorter.class.getName();

  private JMenuSorter()
  {
  }

  /** Sorts the menu's items by text each time it opens. */
  public static void registerJMenu(final JMenu menu)
  {
    if (isSorted(menu))
    {
      return;
    }
    menu.putClientProperty(SORTED, Boolean.TRUE);
    menu.addMenuListener(new MenuListener()
    {
      public void menuSelected(MenuEvent e)
      {
        sort(menu);
      }

      public void menuDeselected(MenuEvent e)
      {
      }

      public void menuCanceled(MenuEvent e)
      {
      }
    });
  }

  public static boolean isSorted(JMenu menu)
  {
    return Boolean.TRUE.equals(menu.getClientProperty(SORTED));
  }

  private static void sort(JMenu menu)
  {
    List<JMenuItem> items = new ArrayList<JMenuItem>();
    for (Component c : menu.getMenuComponents())
    {
      if (!(c instanceof JMenuItem))
      {
        return; // separators split groups; leave such menus as they are
      }
      items.add((JMenuItem) c);
    }
    final Collator collator = Collator.getInstance();
    items.sort((a, b) -> collator.compare(String.valueOf(a.getText()), String.valueOf(b.getText())));
    menu.removeAll();
    for (JMenuItem item : items)
    {
      menu.add(item);
    }
  }
}
