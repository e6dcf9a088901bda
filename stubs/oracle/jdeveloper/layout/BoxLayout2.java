// Stand-in for the IDE host API (not rebuilt here): a box layout that can be made before its container.
package oracle.jdeveloper.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

import javax.swing.BoxLayout;

public class BoxLayout2 implements LayoutManager2
{
  private int _axis = BoxLayout.X_AXIS;
  private BoxLayout _layout;
  private Container _target;

  public BoxLayout2()
  {
  }

  public void setAxis(int axis)
  {
    _axis = axis;
    _layout = null;
  }

  private BoxLayout layout(Container target)
  {
    if (_layout == null || _target != target)
    {
      _target = target;
      _layout = new BoxLayout(target, _axis);
    }
    return _layout;
  }

  @Override
  public void addLayoutComponent(String name, Component comp)
  {
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints)
  {
  }

  @Override
  public void removeLayoutComponent(Component comp)
  {
  }

  @Override
  public Dimension preferredLayoutSize(Container parent)
  {
    return layout(parent).preferredLayoutSize(parent);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent)
  {
    return layout(parent).minimumLayoutSize(parent);
  }

  @Override
  public Dimension maximumLayoutSize(Container parent)
  {
    return layout(parent).maximumLayoutSize(parent);
  }

  @Override
  public void layoutContainer(Container parent)
  {
    layout(parent).layoutContainer(parent);
  }

  @Override
  public float getLayoutAlignmentX(Container target)
  {
    return layout(target).getLayoutAlignmentX(target);
  }

  @Override
  public float getLayoutAlignmentY(Container target)
  {
    return layout(target).getLayoutAlignmentY(target);
  }

  @Override
  public void invalidateLayout(Container target)
  {
    layout(target).invalidateLayout(target);
  }
}
