package oracle.dbtools.raptor.ui.actions;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

import oracle.dbtools.raptor.ui.UiResources;

/**
 * A dialog used for actions on objects.
 */
public abstract class ActionDialog extends AbstractActionDialog {
  
  // ----------------------- Public Static Interfaces and Classes --------------------------
  /**
   * A lookup for values specified in an <code>ActionDialog</code>.
   */
  public interface Lookup extends ActionValuesLookup {
  // Nothing defined here.
  }
  
  /**
   *  The lookup implementation for values specified in an <code>ActionDialog</code>.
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
   * Values specified in an <code>ActionDialog</code>.
   */
  public class Values extends ActionValues<Lookup> implements Lookup {
    /**
     * Constructor.
     * 
     * @param controls The controls to add to the lookup.
     */
    public Values(List<ActionControl> controls) {
      // Builds a lookup from the given controls only; no tab lookups are added.
      _lookup = new LookupImpl(controls);
    }
    
    /**
     * Constructor.
     */
    Values() {
      // Requires createEditPane to have run first; before that _propertiesTab is null and this
      // throws. Each call reads the controls' current values.
      _lookup = _propertiesTab.getLookup();
      
      // Load the additional tab lookups, if there is any.
      if (_additionalTabs != null) {
        // Stays null until createAdditionalPanes runs, or when the dialog has no additional tabs.
        for (ActionDialogTab tab:_additionalTabs) {
          Lookup lookup = tab.getLookup();
          // Each tab's lookup is keyed by the tab's name, which may be null.
          _tabLookupMap.put(tab.getName(), lookup);
        }
      }
    }
  }
  
  /**
   * The properties tab for this action dialog.
   */
  private class PropertiesTab extends ActionDialogTab {
    
    /**
     * Constructor.
     */
    PropertiesTab() {
      // The properties tab has a null name, and its title comes from the overridable
      // defaultEditPaneTabTitle.
      super(null, defaultEditPaneTabTitle());
    }
    
    /**
     * Create the main set of controls for this tab.
     * 
     * @param conn The database connection.
     * @return a set of controls used by this tab.
     */
    @Override
    public List<ActionControl> createControls(Connection conn) {
      // Delegates to the dialog, so subclasses supply controls by overriding the dialog's
      // createControls, not the tab's.
      return ActionDialog.this.createControls(conn);
    }
  }

  // ------------------------------------ Private variables -------------------------------------
  
  private ActionDialogTab _propertiesTab;
  private List<ActionDialogTab> _additionalTabs;
  private HashMap<String,ActionDialogTab> _additionalTabMap;
  
  // ------------------------------------ Protected Methods --------------------------------------- 

  /*
   * Return the properties tab for this action dialog.
   * 
   * @return Return the properties tab for this action dialog.
   */
  public ActionDialogTab getPropertiesTab() {
    return _propertiesTab;
  }
  
  /*
   * Return the additional tab (if any) with the given name for this action dialog.
   * 
   * @return Return the additional tab (if any) with the given name for this action dialog.
   */
  public ActionDialogTab getAdditionalTab(String name) {
    // Returns null before createAdditionalPanes has run, and whenever the dialog has no additional
    // tabs.
    return (_additionalTabMap != null) ? _additionalTabMap.get(name) : null;
  }
  
  /**
   * Create the main set of controls for this dialog.
   * 
   * @param conn The database connection.
   * @return a set of controls used by this dialog.
   */
  protected abstract List<ActionControl> createControls(Connection conn);
  
  /**
   * Create the additional set of tabs (besides main properties tab) for this dialog.
   * 
   * @return a set of additional tabs used by this dialog.
   */
  protected List<ActionDialogTab> createAdditionalTabs() {
    // Null means no additional tabs; createAdditionalPanes and getAdditionalPaneTitles then both
    // return null.
    return null;
  }
  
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
   * Return the title for the control's part of this dialog, which is the title of the properties tab.
   * 
   * @return The title for this action control.
   */
  @Override
  protected String getEditPaneTitle() {
    // Valid only after createEditPane has set _propertiesTab.
    return _propertiesTab.getTitle();
  }
  
  /**
   * Create the edit pane for this action dialog.
   * 
   * @param conn The database connection.
   * @return The UI for the edit pane for this action dialog.
   */
    @Override
    protected JComponent createEditPane(Connection conn) {
      // Create (and initialize) the properties tab.
      _propertiesTab = createEditPaneTab();
      // initialize must run before getComponent; until then the tab has no control and
      // getComponent returns null.
      _propertiesTab.initialize(conn);
      
      // Null if createControls returned null.
      return _propertiesTab.getComponent();
    }
    
    /**
     * Create a dialog tab.
     * 
     * @return A dialog tab for this dialog.
     */
    protected ActionDialogTab createEditPaneTab() {
      return new PropertiesTab();
    }
    
    /**
     * Return the default edit pane tab title for this dialog.
     * 
     * @return The default edit pane tab title for this dialog.
     */
    protected String defaultEditPaneTabTitle() {
      return UiResources.getString("PROPERTIES_TAB");
    }

  /**
   * Return a value (filter/other) used by the scripts processor.
   * 
   * @param name The name of the value to return.
   * @return A value (filter/other) used by the scripts processor.
   */
  @Override
  protected String getScriptProcessorParameter(String name) {
    // Rebuilds every value through getValues on each call, so repeated parameter lookups each
    // rebuild the whole lookup.
    return getValues().get(name);
  }
  
  /**
   * Create the additional panes for this action dialog.
   * 
   * @param conn The database connection.
   * @return The UI panes for this action dialog.
   */
  @Override
  protected JComponent[] createAdditionalPanes(Connection conn) {
    JComponent[] additionalPanes = null;
    
    // Create the additional tabs for this dialog (if applicable).
    _additionalTabs = createAdditionalTabs();
    
    // A null list leaves _additionalTabMap null, and the method returns null rather than an empty
    // array.
    if (_additionalTabs != null) {
      
      // Create the list of additional panes for this dialog.
      _additionalTabMap = new HashMap<String,ActionDialogTab>();
      ArrayList<JComponent> panes = new ArrayList<JComponent>();
      
      // Create the ui component's for the additional tabs.
      for (ActionDialogTab tab: _additionalTabs) {
        
        // Initialize each tab and add it to the list of additional panes for this dialog.
        tab.initialize(conn);
        // A tab whose createControls returned null gives a null component, so the array can hold
        // null entries.
        panes.add(tab.getComponent());
        // When two tabs share a name, the map keeps the later one, but both stay in
        // _additionalTabs.
        _additionalTabMap.put(tab.getName(), tab);
      }
      
      // Return a component array from the panes.
      additionalPanes = new JComponent[panes.size()];
      panes.toArray(additionalPanes);
    }
    
    return additionalPanes;
  }
  
  /**
   * Return the titles for the additional panes for this action dialog.
   * 
   * @return The titles for the additional panes for this action dialog.
   */
    @Override
    protected String[] getAdditionalPaneTitles() {
      // Titles are kept in the same order as the panes from createAdditionalPanes. Before that
      // method has run this returns null.
      String[] paneTitles = null;
      
      // If there are additional panes for this dialog, add them.
      if (_additionalTabs != null) {
        
        // Create the list of pane titles
        ArrayList<String> titles = new ArrayList<String>();
        
        // Add each of the additional pane titles.
        for (ActionDialogTab tab: _additionalTabs) {
          titles.add(tab.getTitle());
        }
        
        // Return a string array from the titles.
        paneTitles = new String[titles.size()];
        titles.toArray(paneTitles);
      }
      
      return paneTitles;
    }
}
