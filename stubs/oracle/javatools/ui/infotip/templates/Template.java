// Stand-in for the IDE host API (not rebuilt here): the content of an info tip.
package oracle.javatools.ui.infotip.templates;

import javax.swing.JComponent;

public interface Template
{
  JComponent getComponent();
}
