// Stand-in for the IDE host API (not rebuilt here): the key bindings in force (those of the definition files).
package oracle.ide.keyboard;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeListener;

public class KeyStrokeOptions
{
  private final List<ChangeListener> _listeners = new CopyOnWriteArrayList<ChangeListener>();

  public KeyStrokeMap getLocalKeyMap(KeyStrokeContext context)
  {
    return new KeyStrokeMap(context);
  }

  public void addChangeListener(ChangeListener listener)
  {
    _listeners.add(listener);
  }

  public void removeChangeListener(ChangeListener listener)
  {
    _listeners.remove(listener);
  }
}
