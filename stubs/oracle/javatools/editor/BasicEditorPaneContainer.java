// Stand-in for the IDE host API (not rebuilt here): a view that holds editor panes.
package oracle.javatools.editor;

public interface BasicEditorPaneContainer
{
  BasicEditorPane getFocusedEditorPane();
}
