// Stand-in for the IDE host API (not rebuilt here): the context menu listeners the manifest declares, by site id.
package oracle.ide.controller;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionHook;

import oracle.ide.Context;

public class ContextMenuListenersHook extends ExtensionHook
{
  public static final ElementName ELEMENT = new ElementName("http://xmlns.oracle.com/ide/extension", "context-menu-hook");

  private final Map<String, List<ContextMenuListener>> _bySite = new LinkedHashMap<String, List<ContextMenuListener>>();

  /** The launcher adds each listener the manifest declares for a site. */
  public synchronized void addListener(String siteId, ContextMenuListener listener)
  {
    _bySite.computeIfAbsent(siteId, k -> new ArrayList<ContextMenuListener>()).add(listener);
  }

  /** One listener standing for all the site's listeners (none gives one that does nothing). */
  public synchronized ContextMenuListener getListener(String siteId)
  {
    final List<ContextMenuListener> listeners = new ArrayList<ContextMenuListener>(_bySite.getOrDefault(siteId, new ArrayList<ContextMenuListener>()));
    return new ContextMenuListener()
    {
      public void menuWillShow(ContextMenu menu)
      {
        for (ContextMenuListener l : listeners)
        {
          l.menuWillShow(menu);
        }
      }

      public void menuWillHide(ContextMenu menu)
      {
        for (ContextMenuListener l : listeners)
        {
          l.menuWillHide(menu);
        }
      }

      public boolean handleDefaultAction(Context context)
      {
        for (ContextMenuListener l : listeners)
        {
          if (l.handleDefaultAction(context))
          {
            return true;
          }
        }
        return false;
      }
    };
  }
}
