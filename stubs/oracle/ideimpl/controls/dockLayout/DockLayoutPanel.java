// Stand-in for the IDE host (not rebuilt here): the panel that holds a group of docked views.
package oracle.ideimpl.controls.dockLayout;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class DockLayoutPanel extends JPanel
{
  public DockLayoutPanel()
  {
    super(new BorderLayout());
  }
}
