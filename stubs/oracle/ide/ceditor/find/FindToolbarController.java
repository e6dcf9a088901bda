// Stand-in for the IDE host API (not rebuilt here): the find bar of an editor pane.
package oracle.ide.ceditor.find;

import javax.swing.JComponent;

public interface FindToolbarController
{
  /** The component that holds the find bar, to place above the pane. */
  JComponent getToolbarsComponent();

  void dispose();
}
