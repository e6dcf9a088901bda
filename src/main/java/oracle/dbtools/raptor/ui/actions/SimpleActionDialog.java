package oracle.dbtools.raptor.ui.actions;

import java.sql.Connection;
import java.util.List;

import javax.swing.JComponent;

import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * A dialog used for actions on objects.
 */
public abstract class SimpleActionDialog extends AbstractActionDialog {
  
  // ----------------------- Public Static Interfaces and Classes --------------------------
  /**
   * A lookup for values specified in a <code>SimpleActionDialog</code>.
   */
  public interface Lookup extends ActionValuesLookup {
  // Nothing defined here.
  }
  
  /**
   *  The lookup implementation for values specified in a <code>SimpleActionDialog</code>.
   */
  static class LookupImpl extends ActionValuesLookupImpl implements Lookup {
    /**
     * Constructor.
     * 
     * @param controls The controls to add to the lookup.
     */
    LookupImpl(List<ActionControl> controls) {
      super(controls);
    }
  }
  
  /**
   * Values specified in a <code>SimpleActionDialog</code>.
   */
  public class Values extends ActionValues<Lookup> implements Lookup {
    /**
     * Constructor.
     * 
     * @param controls The controls to add to the lookup.
     */
    public Values(List<ActionControl> controls) {
      _lookup = new LookupImpl(controls);
    }
    
    /**
     * Constructor.
     */
    Values() {
      // Requires createEditPane to have run first; before that getControls throws.
      _lookup = new LookupImpl(SimpleActionDialog.this.getControls());
    }
  }

  // ------------------------------------ Private variables -------------------------------------
  private PropertyPanelActionControl _control;
  
  // ---------------------------- Protected Methods -------------------------------------
  
  /**
   * Create controls for this dialog.
   * 
   * @param conn The database connection.
   * @return a set of controls used by this dialog.
   */
  protected abstract List<ActionControl> createControls(Connection conn);
  
  /**
   * Creates and returns the script to run.
   * 
   * @param values The lookup of values used in this dialog.
   * @return The script to run.
   */
  protected abstract String getScript(Values values);
  
  /**
   * Return the set of values from all controls by evaluating each control and
   * adding its name and value to the map that is returned.
   * 
   * @return The map of key/value pairs for controls used in this dialog.
   */
  protected Values getValues() {
    // A new Values is built on every call, so it holds the control values at that moment.
    return new Values();
  }
  
  /**
   * Creates and returns the script to run.
   * 
   * @return The script to run.
   */
  @Override
  protected String getScript() {
    return getScript(getValues());
  }
  
  // ------------------------------------ Protected Methods ---------------------------------------  
  
  /**
   * Return the title for the control's part of this dialog. The controls of this dialog
   * are stand-alone, so null is returned.
   * 
   * @return null.
   */
  @Override
  protected String getEditPaneTitle() {
    // No title is returned because this dialog has no tabbed edit pane.
    return null;
  }
  
  /**
   * Create the edit pane for this action dialog.
   * 
   * @param conn The database connection.
   * @return The UI for the edit pane for this action dialog.
   */
  @Override
  protected JComponent createEditPane(Connection conn) {
    // The controls are created anew on each call, replacing any earlier panel.
    _control = new PropertyPanelActionControl(createControls(conn));
    return _control.getUI();
  }

  /**
   * Return a value (filter/other) used by the scripts processor.
   * 
   * @param name The name of the value to return.
   * @return A value (filter/other) used by the scripts processor.
   */
  @Override
  protected String getScriptProcessorParameter(String name) {
    // This dialog supplies no script processor parameters; every name returns null.
    return null;
  }
  
  // ------------------------------------ Public Methods ---------------------------------------
  
  @Override
  public void invoke(DBObject obj) {
System.out.println("SimpleActionDialog ... enter.");
    // The object is set before super.invoke runs, so it is already in place during the base
    // invoke.
    setDBObject(obj);
    super.invoke(obj);
System.out.println("SimpleActionDialog ... enter.");
  }
    
  public List<ActionControl> getControls() {
    // _control is null until createEditPane runs, so calling this earlier throws.
    return _control.getChildControls();
  }
}
