// Stand-in for the IDE host (not rebuilt here): the host's compare viewer, reduced to its "Compare With" context submenu.
package oracle.jdevimpl.compare;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

public final class CompareIdeViewer
{
  private static final CompareIdeViewer INSTANCE = new CompareIdeViewer();

  private CompareIdeViewer()
  {
  }

  public static CompareIdeViewer getCompareIdeViewer()
  {
    return INSTANCE;
  }

  /** "Compare With" > "Each Other", bound to the compare.CompareOther action. */
  public JMenu getContextCompareMenu()
  {
    JMenu menu = new JMenu("Compare With");
    IdeAction other = IdeAction.find(Ide.findOrCreateCmdID("compare.CompareOther"));
    if (other != null)
    {
      JMenuItem item = new JMenuItem(other);
      item.setText("Each Other");
      menu.add(item);
    }
    return menu;
  }
}
