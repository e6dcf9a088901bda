package oracle.dbtools.raptor.ui.actions;

import oracle.javatools.editor.BasicEditorPane;

/**
 * Runs the script an action dialog builds, and supplies the tab that shows it.
 */
public interface ScriptProcessor
{
  /**
   * @return the editor that shows the script
   */
  BasicEditorPane getEditorPane();

  String getScriptEditorTabName();

  /**
   * Runs the context's script on the context's connection.
   */
  void processScript(ScriptProcessorContext context) throws Exception;

  String getSuccessMessage();

  String getFailureMessage(Exception ex);

  boolean isCancellable();

  void cancel();
}
