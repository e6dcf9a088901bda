// Stand-in for the IDE host API (not rebuilt here): a navigation point at a text range of a node: its editor opens with the range selected.
package oracle.ide.ceditor;

import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.navigation.DefaultNavigationPoint;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class OffsetNavigationPoint extends DefaultNavigationPoint
{
  private final int _offset;
  private final int _length;

  public OffsetNavigationPoint(Context context, int offset, int length)
  {
    super(context);
    _offset = offset;
    _length = length;
  }

  public int getOffset()
  {
    return _offset;
  }

  public int getLength()
  {
    return _length;
  }

  @Override
  protected int renavigate() throws Exception
  {
    int rc = super.renavigate();
    Editor e = EditorManager.getEditorManager().getCurrentEditor();
    if (rc == 0 && e instanceof BasicEditorPaneContainer)
    {
      BasicEditorPane pane = ((BasicEditorPaneContainer) e).getFocusedEditorPane();
      if (pane != null)
      {
        int len = pane.getDocument().getLength();
        int start = Math.min(_offset, len);
        pane.select(start, Math.min(start + _length, len));
        pane.requestFocusInWindow();
      }
    }
    return rc;
  }
}
