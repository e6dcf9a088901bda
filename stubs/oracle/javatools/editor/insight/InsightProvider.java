// Stand-in for the IDE host API (not rebuilt here): gives the completion choices at the caret.
package oracle.javatools.editor.insight;

import oracle.javatools.editor.BasicEditorPane;

public interface InsightProvider
{
  InsightData getInsightData(BasicEditorPane pane);

  InsightData updateInsightData(BasicEditorPane pane, InsightData data);

  /** Whether typing c opens the popup by itself. */
  boolean isInsightTriggerChar(char c);
}
