// Stand-in for the IDE host API (not rebuilt here): computes the overlays of the elements it controls and keeps them in the cache.
package oracle.ide.explorer;

import javax.swing.SwingUtilities;

import oracle.ide.model.Element;

public abstract class IconOverlayTracker
{
  private final String _infoTypeId;
  private final IconOverlayCache _cache;
  private final int _batchSize;

  protected IconOverlayTracker(String infoTypeId, IconOverlayCache cache, int batchSize)
  {
    _infoTypeId = infoTypeId;
    _cache = cache;
    _batchSize = batchSize;
    cache.addTracker(this);
  }

  public String getInfoTypeId()
  {
    return _infoTypeId;
  }

  protected abstract boolean isControlled(Element element);

  /** The overlay of each element (null for none), in order. */
  protected abstract IconOverlay[] getOverlays(Element[] elements);

  boolean controls(Element element)
  {
    return isControlled(element);
  }

  /** Recomputes the element's overlay. */
  public void validateOverlay(Element element)
  {
    if (element == null || !isControlled(element))
      return;
    IconOverlay[] o = getOverlays(new Element[] { element });
    _cache.put(element, o != null && o.length > 0 ? o[0] : null);
  }

  /** Repaints the trees that show overlays. */
  public void repaintOverlays()
  {
    SwingUtilities.invokeLater(_cache::repaint);
  }
}
