// Stand-in for the IDE host API (not rebuilt here): the context menu listeners of a site, each with the element type it applies to.
package oracle.ide.controller;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.util.Pair;

public class ContextMenuListenerSupport
{
  private final List<Pair<Class, ContextMenuListener>> _listeners = new ArrayList<Pair<Class, ContextMenuListener>>();

  public static ContextMenuListenerSupport createInstance()
  {
    return new ContextMenuListenerSupport();
  }

  /** A null type applies the listener to every element. */
  public synchronized void addContextMenuListener(ContextMenuListener listener, Class type)
  {
    _listeners.add(new Pair<Class, ContextMenuListener>(type, listener));
  }

  public synchronized void removeContextMenuListener(ContextMenuListener listener)
  {
    _listeners.removeIf(p -> p.second == listener);
  }

  public synchronized List<Pair<Class, ContextMenuListener>> getContextMenuListeners()
  {
    return new ArrayList<Pair<Class, ContextMenuListener>>(_listeners);
  }
}
