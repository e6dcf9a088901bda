package oracle.dbtools.raptor.ui.actions;

/**
 * A dialog used for actions on objects.
 */
public abstract class JavaActionDialog extends ActionDialog {
  // ------------------------ Protected Abstract Methods ---------------------------
  /**
   * Run the action in this dialog.
   */
  @Override
  protected abstract void doAction(ActionContext ctx);
  
  // ---------------------------- Protected Methods ---------------------------------
  /**
   * Return this dialog's type.
   * 
   * @return This dialog's type.
   */
  @Override
  protected DialogType getDialogType() {
    // Marks this dialog as an action dialog rather than a script dialog.
    return DialogType.ACTION;
  }

  /**
   * Return the SQL script to invoke by the default script processor.
   * 
   * @param values The set of values for the scripts fields.
   * @return The String representing the SQL scrip to invoke.
   */
  @Override
  protected String getScript(Values values) {
    // There is no SQL script here; the work is done in doAction.
    return null;
  }
}
