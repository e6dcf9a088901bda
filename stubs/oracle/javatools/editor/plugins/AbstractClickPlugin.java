// Stand-in for the IDE host API (not rebuilt here): base of plugins that act on Ctrl+hover and Ctrl+click
// in a pane: the text under the mouse gets highlighted, a click runs the plugin's action.
package oracle.javatools.editor.plugins;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.editor.language.NumberRange;

public abstract class AbstractClickPlugin implements EditorPlugin
{
  private BasicEditorPane _pane;
  private HighlightLayer _layer;

  private final MouseAdapter _mouse = new MouseAdapter()
  {
    @Override
    public void mouseMoved(MouseEvent e)
    {
      updateHighlight((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0 ? e.getPoint() : null, 0);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
      if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0)
      {
        performClick(e.getPoint());
      }
    }
  };

  public void install(BasicEditorPane pane)
  {
    _pane = pane;
    _layer = pane.createHighlightLayer();
    pane.addMouseListener(_mouse);
    pane.addMouseMotionListener(_mouse);
  }

  public void deinstall(BasicEditorPane pane)
  {
    pane.removeMouseListener(_mouse);
    pane.removeMouseMotionListener(_mouse);
    if (_layer != null)
    {
      pane.destroyHighlightLayer(_layer);
    }
    _layer = null;
    _pane = null;
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
  }

  protected BasicEditorPane getEditorPane()
  {
    return _pane;
  }

  private HighlightLayer getHighlightLayer()
  {
    return _layer;
  }

  /** Highlights the region under pos; a null pos clears it. */
  protected void updateHighlight(Point pos, int hintType)
  {
    HighlightLayer layer = getHighlightLayer();
    if (layer == null)
    {
      return;
    }
    layer.removeAllHighlights();
    if (pos != null)
    {
      HighlightStyle style = getHighlightStyleFor(hintType);
      NumberRange range = style == null ? null : getRegionFor(_pane.viewToModel(pos), hintType);
      if (range != null)
      {
        layer.addHighlight(style, range.start, range.end);
      }
    }
    updateHint(hintType);
  }

  protected HighlightStyle getHighlightStyleFor(int hintType)
  {
    return null;
  }

  protected NumberRange getRegionFor(int offset, int hintType)
  {
    return null;
  }

  protected void updateHint(int hintType)
  {
  }

  protected void performClick(Point pos)
  {
  }
}
