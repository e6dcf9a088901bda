// Stand-in for the maker's charting library (not used here): a part of an exported chart image with where it lies, for an HTML image map.
package oracle.dss.graph;

import java.awt.Shape;

import oracle.dss.dataView.ComponentHandle;

public class ImagemapComponent
{
  private final ComponentHandle componentHandle;
  private final Shape placement;

  public ImagemapComponent(ComponentHandle componentHandle, Shape placement)
  {
    this.componentHandle = componentHandle;
    this.placement = placement;
  }

  public ComponentHandle getComponentHandle()
  {
    return componentHandle;
  }

  public Shape getPlacement()
  {
    return placement;
  }
}
