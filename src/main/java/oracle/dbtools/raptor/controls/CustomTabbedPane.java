package oracle.dbtools.raptor.controls;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * A tabbed pane whose tabs are added icon first and that gives the panel of the selected tab.
 */
public class CustomTabbedPane extends JTabbedPane
{
  private static final long serialVersionUID = 1L;

  public CustomTabbedPane()
  {
    super(TOP, SCROLL_TAB_LAYOUT);
  }

  /**
   * Adds a tab at the end.
   *
   * @param icon the tab's icon, or null
   */
  public void addTab(Icon icon, String title, Component panel)
  {
    addTab(title, icon, panel, title);
  }

  /**
   * @return the panel of the selected tab, or null when there are no tabs
   */
  public Component getActivePanel()
  {
    return getSelectedComponent();
  }

  public int getNumberOfTabs()
  {
    return getTabCount();
  }
}
