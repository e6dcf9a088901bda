// Stand-in for the IDE host API (not rebuilt here): a completion popup of a pane.
package oracle.javatools.editor.insight;

import oracle.javatools.editor.BasicEditorPane;

public interface Insight
{
  BasicEditorPane getEditorPane();

  void showInsight(boolean autoInvoke);

  void hideInsight();
}
