// Stand-in for the maker's EWT widget library (not rebuilt here): a titled group whose title is a component (a label or a check box).
package oracle.bali.ewt.border;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class TitledPane extends JPanel
{
  public TitledPane(Component title, Component content)
  {
    super(new BorderLayout(0, 4));
    JPanel top = new JPanel(new BorderLayout(6, 0));
    top.add(title, BorderLayout.WEST);
    JPanel line = new JPanel(new BorderLayout());
    line.add(new JSeparator(), BorderLayout.CENTER);
    top.add(line, BorderLayout.CENTER);
    add(top, BorderLayout.NORTH);
    JPanel body = new JPanel(new BorderLayout());
    body.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
    body.add(content, BorderLayout.CENTER);
    add(body, BorderLayout.CENTER);
  }
}
