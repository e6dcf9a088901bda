/*
 * Action context that also carries the script text to process.
 */
package oracle.dbtools.raptor.ui.actions;

public interface ScriptProcessorContext extends ActionContext {
  public String getScript();
}
