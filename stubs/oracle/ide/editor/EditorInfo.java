// Stand-in for the IDE host API (not rebuilt here): the EditorManager's record of an open editor.
package oracle.ide.editor;

public class EditorInfo
{
  private final Editor _editor;

  public EditorInfo(Editor editor)
  {
    _editor = editor;
  }

  public Editor _getEditor()
  {
    return _editor;
  }
}
