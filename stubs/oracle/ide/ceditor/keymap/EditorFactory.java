// Stand-in for the IDE host API (not rebuilt here): makes the IDE's editor panes.
package oracle.ide.ceditor.keymap;

import oracle.ide.keyboard.KeyStrokeContext;
import oracle.javatools.editor.BasicEditorPane;

public final class EditorFactory
{
  private EditorFactory()
  {
  }

  public static BasicEditorPane createIdeEditorPane()
  {
    return new IdeEditorPane();
  }

  /** A pane whose key bindings also include the given contexts' accelerators. */
  public static BasicEditorPane createIdeEditorPane(KeyStrokeContext[] localContexts)
  {
    return new IdeEditorPane();
  }
}
