// Stand-in for the IDE host API (not rebuilt here): where to dock a dockable: a position, optionally next to another dockable.
package oracle.ide.docking;

public class DockingParam
{
  private int _position;
  private Dockable _reference;
  private int _order;

  public DockingParam()
  {
  }

  public void setPosition(int position)
  {
    _position = position;
  }

  public void setPosition(Dockable reference, int position, int order)
  {
    _reference = reference;
    _position = position;
    _order = order;
  }

  public int getPosition()
  {
    return _position;
  }

  public Dockable getReference()
  {
    return _reference;
  }

  public int getOrder()
  {
    return _order;
  }
}
