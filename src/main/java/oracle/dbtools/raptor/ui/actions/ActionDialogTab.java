package oracle.dbtools.raptor.ui.actions;

import java.sql.Connection;
import java.util.List;

import javax.swing.JComponent;

import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.controls.JComponentActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;

/**
 * A tab wraps its controls in a single PropertyPanelActionControl. That control stays null until
 * initialize receives a non-null list, and every method here handles the null case.
 */
public abstract class ActionDialogTab {
  
  private JComponentActionControl _control;
  private String _name;
  private String _title;
  
  /**
   * Constructor for an action dialog tab.
   * 
   * @param name The name of the tab (may be null).
   * @param title The title for this tab.
   */
  protected ActionDialogTab(String name, String title) {
    _name = name;
    _title = title;
  }
  
  /**
   * Return the name of this tab. The name is used to look up this tab and its values.
   * 
   * @return The name of this tab.
   */
  public String getName() {
    return _name;
  }
  
  /**
   * Return the title of this tab.
   * 
   * @return The title of this tab.
   */
  public String getTitle() {
    return _title;
  }
  
  /**
   * Return true if the ui for this tab is enabled.
   * 
   * @return True if the ui for this tab is enabled.
   */
  public boolean isUIEnabled() {
    // False before initialize, or when the tab has no controls.
    return (_control != null) ? _control.isUIEnabled() : false;
  }
  
  /**
   * Enables/Disables the UI for this tab.
   * 
   * @param enable True to enable the UI for this tab, false to disable it.
   */
  public void enableUI(boolean enable) {
    if (_control != null) {
      _control.enableUI(enable);
    }
  }
  
  /**
   * Reset the values of all controls owned by this tab.
   */
  public void reset() {
    if (_control != null) {
      _control.reset();
    }
  }
  
  /**
   * Set the controls of this tab to be editable or read-only.
   * 
   * @param editable True if controls in this should be editable, false for read-only.
   */
  public void setEditable(boolean editable) {
    if (_control != null) {
      _control.setEditable(editable);
    }
  }
  
  /**
   * Add listeners to the given tab.
   * 
   * The default implementation does not add any listeners. Implementations
   * can add any listeners they need to.
   * 
   * @param tab The tab to add listeners on.
   */
  public void addListener(ActionDialogTab tab) {
  }

  /**
   * Create the main set of controls for this dialog.
   * 
   * @param conn The database connection.
   * @return a set of controls used by this dialog.
   */
  protected abstract List<ActionControl> createControls(Connection conn);
  
  // ------------------------------------ Protected Methods --------------------------------------- 
  
  /**
   * Get the sql query with the given name from the resource tree using the
   * resource name relative to the current class.
   * 
   * @param c The connection.
   * @param name The name of query to execute.
   * @return The query as a string.
   */
  protected String getQuery(Connection c, String name) {
    // Uses the runtime class, so the query is resolved relative to the subclass, not
    // ActionDialogTab.
    return Utils.getQuery(getClass(), c, name);
  }
  
  /**
   * Return the UI component for this tab.
   * 
   * @return The UI component for this tab.
   */
  JComponent getComponent() {
    return (_control != null) ? _control.getUI() : null;
  }
  
  /**
   * Return the list of controls for this tab.
   * 
   * @return The list of controls for this tab.
   */
  public List<ActionControl> getControls() {
    // Null before initialize, or when createControls returned null.
    return (_control != null) ? _control.getChildControls() : null;
  }
  
  /**
   * Return the action control for this dialog tab.
   * 
   * @return The action control for this dialog tab.
   */
  public ActionControl getControl() {
    return _control;
  }
  
  /**
   * Initialize this tab by creating its controls.
   * 
   * @param conn The connection for initializing tab controls.
   */
  protected void initialize(Connection conn) {

    // Create the controls for this tab.
    List<ActionControl> controls = createControls(conn);
    // When createControls returns null, any control from an earlier initialize is kept.
    if (controls != null) {
      
      // If there are controls, add them as controls to the tab's ui pane component.
      _control = new PropertyPanelActionControl(controls);
    }
  }
  
  /**
   * Return a lookup for this tab.
   * 
   * @return A lookup for this tab.
   */
  public ActionDialog.Lookup getLookup() {
    // With no controls the lookup is empty. Each call reads the controls' current values.
    return new ActionDialog.LookupImpl(getControls());
  }
}
