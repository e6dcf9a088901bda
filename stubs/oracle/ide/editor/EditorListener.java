// Stand-in for the IDE host API (not rebuilt here): listens to editors being opened, activated, deactivated and closed.
package oracle.ide.editor;

public interface EditorListener
{
  void editorOpened(Editor editor);

  void editorActivated(Editor editor);

  void editorDeactivated(Editor editor);

  void editorClosed(Editor editor);
}
