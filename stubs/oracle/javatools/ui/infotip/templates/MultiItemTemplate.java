// Stand-in for the IDE host API (not rebuilt here): templates shown one under another.
package oracle.javatools.ui.infotip.templates;

import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class MultiItemTemplate implements Template
{
  private final JPanel _panel = new JPanel();

  public MultiItemTemplate(List<? extends Template> items)
  {
    _panel.setLayout(new BoxLayout(_panel, BoxLayout.Y_AXIS));
    for (Template t : items)
    {
      _panel.add(t.getComponent());
    }
  }

  public JComponent getComponent()
  {
    return _panel;
  }
}
