package oracle.dbtools.raptor.ui.actions;

import oracle.dbtools.raptor.ui.UiResources;
import oracle.javatools.editor.BasicEditorPane;

/**
 * A dialog used for java-based actions on objects.
 */
public abstract class JavaTaskDialog extends ActionDialog {
  // ------------------------ Protected Methods ---------------------------
  /**
   * Return the SQL script to invoke by the default script processor.
   * 
   * @param values The set of values for the scripts fields.
   * @return The String representing the SQL scrip to invoke.
   */
  @Override
  protected String getScript(Values values) {
    return null;
  }

  /**
   * Create the java script processor and run.
   */
  @Override
  protected ScriptProcessor createScriptProcessor() {
    // Routes every ScriptProcessor call to this dialog's overridable methods, so subclasses
    // customise messages and cancelling without writing a processor.
    return new ScriptProcessor() {
      @Override
      public BasicEditorPane getEditorPane() {
        // Not used
        return null;
      }
      
      @Override
      public String getScriptEditorTabName() {
        // Not used
        return null;
      }

      @Override
      public String getSuccessMessage() {
        return JavaTaskDialog.this.getSuccessMessage();
      }
      
      @Override
      public String getFailureMessage(Exception ex) {
        return JavaTaskDialog.this.getFailureMessage(ex);
      }

      @Override
      public boolean isCancellable() {
        return JavaTaskDialog.this.isCancellable();
      }
      
      @Override
      public void cancel() {
        JavaTaskDialog.this.cancel();
      }
         
      @Override
      public void processScript(ScriptProcessorContext ctx) throws Exception {
        // The context is passed as a plain ActionContext; its script text is not used.
        JavaTaskDialog.this.doAction(ctx);
      }
    };
  }
  
  /**
   * Return the message to display on action success.
   * 
   * @return The message to display if the action succeeded.
   */
  protected String getSuccessMessage() {
    return UiResources.getString("GENERIC_SUCCESS");
  }
  
  /**
   * Return the message to display on action failure.
   * 
   * @param ex The cause of the action failure.
   * @return The message to display of the failure.
   */
  protected String getFailureMessage(Exception ex) {
    String message = UiResources.getString("GENERIC_FAILURE");
    // getLocalizedMessage may be null, and then only the generic text is shown.
    String exMessage = ex.getLocalizedMessage();
    if (exMessage != null) {
      message += "\n- " + exMessage;
    }
    return message;
  }

  /**
   * Return true if the task is cancellable.
   * 
   * @return True if the task is cancellable.
   */
  protected boolean isCancellable() {
    // With the default false, cancel does nothing.
    return false;
  }

  /**
   * Cancel the task if isCancellable returns true.
   */
  protected void cancel() {
  }

  /**
   * Run the action in this dialog.
   * 
   * @param ctx The action context for the action.
   */
  @Override
  protected abstract void doAction(ActionContext ctx) throws Exception;
}
