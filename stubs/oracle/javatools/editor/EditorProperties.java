// Stand-in for the IDE host API (not rebuilt here): the editor settings shared by all panes, with the
// style and highlight registries.
package oracle.javatools.editor;

import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.javatools.editor.highlight.HighlightRegistry;
import oracle.javatools.editor.language.StyleRegistry;
import oracle.javatools.editor.resource.EditorBundle;
import oracle.javatools.resource.BundleHelper;

public class EditorProperties
{
  private static final EditorProperties s_instance = new EditorProperties();

  private final Map<String, Object> _values = new ConcurrentHashMap<String, Object>();
  private final PropertyChangeSupport _changes = new PropertyChangeSupport(this);
  private final StyleRegistry _styles = new StyleRegistry();
  private final HighlightRegistry _highlights = new HighlightRegistry();
  private final FontHelper _fonts = new FontHelper();

  private EditorProperties()
  {
    _values.put("show-line-numbers", Boolean.TRUE);
    _values.put("tab-size", 4);
    _values.put("indent-size", 4);
  }

  /** The fonts of the editor. */
  public static class FontHelper
  {
    private Font _font = new Font(Font.MONOSPACED, Font.PLAIN, 13);

    public Font getFont(int style)
    {
      return _font.deriveFont(style);
    }

    public void setFont(Font font)
    {
      _font = font;
    }
  }

  public static EditorProperties getProperties()
  {
    return s_instance;
  }

  public static BundleHelper getEditorBundle()
  {
    return EditorBundle.getBundleHelper();
  }

  public StyleRegistry getStyleRegistry()
  {
    return _styles;
  }

  public HighlightRegistry getHighlightRegistry()
  {
    return _highlights;
  }

  public FontHelper getFontHelper()
  {
    return _fonts;
  }

  public boolean getBooleanProperty(String key)
  {
    Object v = _values.get(key);
    return v instanceof Boolean && (Boolean) v;
  }

  public int getIntegerProperty(String key)
  {
    Object v = _values.get(key);
    return v instanceof Integer ? (Integer) v : 0;
  }

  public void putBooleanProperty(String key, boolean value)
  {
    put(key, Boolean.valueOf(value));
  }

  public void putIntegerProperty(String key, int value)
  {
    put(key, Integer.valueOf(value));
  }

  private void put(String key, Object value)
  {
    Object old = _values.put(key, value);
    _changes.firePropertyChange(key, old, value);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    _changes.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    _changes.removePropertyChangeListener(listener);
  }
}
