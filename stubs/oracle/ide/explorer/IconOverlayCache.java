// Stand-in for the IDE host API (not rebuilt here): the overlays of elements as the trackers computed them, and the trees that show them.
package oracle.ide.explorer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.ide.model.Element;

public class IconOverlayCache
{
  private static final IconOverlayCache INSTANCE = new IconOverlayCache();

  private final Map<Element, IconOverlay> _overlays = new WeakHashMap<Element, IconOverlay>();
  private final List<IconOverlayTracker> _trackers = new CopyOnWriteArrayList<IconOverlayTracker>();
  private final List<IconOverlayConsumer> _consumers = new CopyOnWriteArrayList<IconOverlayConsumer>();

  protected IconOverlayCache()
  {
  }

  public static IconOverlayCache getInstance()
  {
    return INSTANCE;
  }

  void addTracker(IconOverlayTracker tracker)
  {
    _trackers.add(tracker);
  }

  public void registerOverlayConsumer(IconOverlayConsumer consumer)
  {
    if (!_consumers.contains(consumer))
      _consumers.add(consumer);
  }

  public void unregisterOverlayConsumer(IconOverlayConsumer consumer)
  {
    _consumers.remove(consumer);
  }

  synchronized void put(Element element, IconOverlay overlay)
  {
    _overlays.put(element, overlay);
  }

  /** The element's overlay; the trackers that control it compute it the first time. */
  public IconOverlay getOverlay(Element element)
  {
    synchronized (this)
    {
      if (_overlays.containsKey(element))
        return _overlays.get(element);
    }
    for (IconOverlayTracker t : _trackers)
    {
      if (t.controls(element))
      {
        t.validateOverlay(element);
        synchronized (this)
        {
          return _overlays.get(element);
        }
      }
    }
    return null;
  }

  void repaint()
  {
    for (IconOverlayConsumer c : new ArrayList<IconOverlayConsumer>(_consumers))
    {
      if (c.getJTree() != null)
        c.getJTree().repaint();
    }
  }
}
