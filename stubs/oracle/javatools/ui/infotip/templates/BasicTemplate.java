// Stand-in for the IDE host API (not rebuilt here): a template over a content component; it tells its
// action listeners of changes (e.g. its size).
package oracle.javatools.ui.infotip.templates;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

public abstract class BasicTemplate implements Template
{
  protected final JComponent content;
  private final List<ActionListener> _listeners = new CopyOnWriteArrayList<ActionListener>();

  protected BasicTemplate(JComponent content)
  {
    this.content = content;
  }

  public JComponent getComponent()
  {
    return content;
  }

  public void addActionListener(ActionListener listener)
  {
    _listeners.add(listener);
  }

  public void removeActionListener(ActionListener listener)
  {
    _listeners.remove(listener);
  }

  protected void fireActionPerformed(String command)
  {
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
    for (ActionListener l : _listeners)
    {
      l.actionPerformed(e);
    }
  }
}
