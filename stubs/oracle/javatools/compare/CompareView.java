// Stand-in for the IDE host API (not rebuilt here): the view of a comparison.
package oracle.javatools.compare;

import javax.swing.JComponent;

public interface CompareView
{
  JComponent getGUI();
}
