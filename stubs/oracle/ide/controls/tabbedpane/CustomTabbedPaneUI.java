// Stand-in for the IDE host API (not rebuilt here): the IDE's look of tabbed panes (the basic look here).
package oracle.ide.controls.tabbedpane;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class CustomTabbedPaneUI extends BasicTabbedPaneUI
{
  public CustomTabbedPaneUI()
  {
  }
}
