// Stand-in for the IDE host API (not rebuilt here): a menu item for an IDE action.
package oracle.ide.controls;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class MenuItem extends JMenuItem
{
  public MenuItem()
  {
  }

  public MenuItem(Action action)
  {
    super(action);
  }
}
