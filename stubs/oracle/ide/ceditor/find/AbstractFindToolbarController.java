// Stand-in for the IDE host API (not rebuilt here): the find bar of an editor pane; the pane remembers its controller.
package oracle.ide.ceditor.find;

import oracle.javatools.editor.BasicEditorPane;

public abstract class AbstractFindToolbarController implements FindToolbarController
{
  private static final String KEY = "oracle.ide.ceditor.find.FindToolbarController";

  private BasicEditorPane _pane;

  protected AbstractFindToolbarController(BasicEditorPane pane)
  {
    _pane = pane;
    pane.putClientProperty(KEY, this);
  }

  public static FindToolbarController getFindController(BasicEditorPane pane)
  {
    Object o = pane != null ? pane.getClientProperty(KEY) : null;
    return o instanceof FindToolbarController ? (FindToolbarController) o : null;
  }

  protected BasicEditorPane getEditorPane()
  {
    return _pane;
  }

  public void dispose()
  {
    if (_pane != null && _pane.getClientProperty(KEY) == this)
      _pane.putClientProperty(KEY, null);
    _pane = null;
  }
}
