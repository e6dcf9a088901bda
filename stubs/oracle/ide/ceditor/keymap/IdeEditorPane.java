// Stand-in for the IDE host API (not rebuilt here): the IDE's editor pane: it asks its code editor for tooltips and keeps the hover providers.
package oracle.ide.ceditor.keymap;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.ceditor.CodeEditor;
import oracle.ide.hover.HoverProvider;
import oracle.javatools.editor.BasicEditorPane;

public class IdeEditorPane extends BasicEditorPane
{
  private final MultiHoverProvider _hoverProvider = new MultiHoverProvider();

  public IdeEditorPane()
  {
  }

  public MultiHoverProvider getMultiHoverProvider()
  {
    return _hoverProvider;
  }

  @Override
  public String getToolTipText(MouseEvent e)
  {
    CodeEditor ce = CodeEditor.getCodeEditor(this);
    String s = ce != null ? ce.getToolTipText(e) : null;
    return s != null ? s : super.getToolTipText(e);
  }

  /** The hover providers of a pane. */
  public static class MultiHoverProvider
  {
    private final List<HoverProvider> _providers = new ArrayList<HoverProvider>();

    public void registerProvider(HoverProvider provider)
    {
      if (!_providers.contains(provider))
        _providers.add(provider);
    }

    public void unregisterProvider(HoverProvider provider)
    {
      _providers.remove(provider);
    }

    public List<HoverProvider> getProviders()
    {
      return new ArrayList<HoverProvider>(_providers);
    }
  }
}
