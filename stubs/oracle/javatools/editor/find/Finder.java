// Stand-in for the IDE host API (not rebuilt here): the find highlights of editor panes.
package oracle.javatools.editor.find;

import java.awt.Color;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.highlight.HighlightRegistry;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.editor.resource.EditorBundle;

public final class Finder
{
  private static final Map<BasicEditorPane, HighlightLayer> s_layers = new WeakHashMap<BasicEditorPane, HighlightLayer>();

  private Finder()
  {
  }

  /** The find highlights of the pane. */
  public static synchronized HighlightLayer getFindLayer(BasicEditorPane pane)
  {
    HighlightLayer layer = s_layers.get(pane);
    if (layer == null)
    {
      layer = pane.createHighlightLayer();
      s_layers.put(pane, layer);
    }
    return layer;
  }

  public static synchronized void clearHighlights(BasicEditorPane pane)
  {
    HighlightLayer layer = s_layers.get(pane);
    if (layer != null)
    {
      layer.removeAllHighlights();
    }
  }

  public static HighlightStyle getFindStyle()
  {
    HighlightRegistry registry = EditorProperties.getProperties().getHighlightRegistry();
    HighlightStyle style = registry.lookupStyle("find-highlight");
    if (style == null)
    {
      style = registry.createStyle("find-highlight", EditorBundle.get("FIND_HIGHLIGHT"), true, 50, null,
                                   new Color(0xFFFF80));
    }
    return style;
  }
}
