// Stand-in for the IDE host API (not rebuilt here): makes the folding model of a pane and keeps it in step with edits.
package oracle.javatools.editor.folding;

import javax.swing.JPopupMenu;

import oracle.javatools.editor.BasicEditorPane;

public interface CodeFoldingProvider
{
  CodeFoldingModel createModel(BasicEditorPane pane);

  /** The menu of the folding margin. */
  JPopupMenu getPopupMenu();

  void insertUpdate(CodeFoldingModel model, int offset, int length);

  void removeUpdate(CodeFoldingModel model, int offset, int length);
}
