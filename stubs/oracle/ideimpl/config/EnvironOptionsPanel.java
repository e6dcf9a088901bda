// Stand-in for the IDE host (not rebuilt here): the host's environment preference page (no settings of its own here).
package oracle.ideimpl.config;

import oracle.ide.panels.DefaultTraversablePanel;

public class EnvironOptionsPanel extends DefaultTraversablePanel
{
  public EnvironOptionsPanel()
  {
  }
}
