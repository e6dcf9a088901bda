package oracle.dbtools.raptor.ui.actions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flattens a control tree into two maps keyed by '/'-joined paths: one for single values and one
 * for lists.
 */
public class ActionValuesLookupImpl implements ActionValuesLookup {

  private HashMap<String,String> _valueMap;
  private HashMap<String,List<String>> _listMap;
  
  public ActionValuesLookupImpl(List<ActionControl> controls) {
    _valueMap = new HashMap<String,String>();
    _listMap = new  HashMap<String,List<String>>();
    
    // If there are controls that make up this control, invoke getName/Value for each of them.
    if (controls != null) {
      addControls(controls);
    }
  }
  
  /**
   * Add a list of controls to this value lookup.
   * 
   * @param controls The list of controls to add to this value lookup.
   */
  protected void addControls(List<ActionControl> controls) {
    
    // Add the controls if a list was passed in.
    if (controls != null) {
      
      StringBuilder keyBuilder = new StringBuilder();
      for (ActionControl control: controls) {

        // Add the control to the value map (this also adds all children).
        addControl(control, keyBuilder);
        // Each top-level control starts with an empty prefix. getNamedValue already restores the
        // length, so this only guards against overrides that do not.
        keyBuilder.setLength(0);
      }
    }
  }

  /**
   * Add a control to this value lookup.
   * 
   * @param control The control to add.
   * @param keyBuilder The key builder to use.
   */
  protected void addControl(ActionControl control, StringBuilder keyBuilder) {
    
    // Acquire the values of this control and all of its children.
    Map<String,ActionControl.Value> map = new HashMap<String,ActionControl.Value>();
    // getNamedValue fills and returns the map it is given.
    map = control.getNamedValue(map, keyBuilder, true);
    
    // Add each value in the map to the lookup one by one, so that sub values and lists are added individually.
    for (Map.Entry<String,ActionControl.Value> entry: map.entrySet()) {
      // HashMap order is unspecified. If a sub-value key such as "a/b" equals another control's
      // path "a/b", which one ends up in the lookup depends on that order.
      addControl(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Add a control to this value lookup.
   * 
   * @param key The key of the value to add.
   * @param value The value to add.
   */
  protected void addControl(String key, ActionControl.Value value) {
    
    // Only add if the name is not null and the control does not have a null value.
    if (key != null && value != null) {

      // Put the value in the map.
      String val = value.get();
      // A null main value is skipped, so get returns null just as for a missing key.
      if (val != null) {
        _valueMap.put(key, val);
      }
      
      // If there are multiple sub values, record them into the map with /<valuename>.
      if (value.getNames().size() > 0) {
        // Unlike the main value, a null child value is stored under its key.
        for (String name: value.getNames()) {
          val = value.get(name);
          // For example, key "table" and child name "owner" give "table/owner".
          _valueMap.put(key + '/' + name, val);
        }
      }
      
      // If there are sub value lists, record them into the list map with /<listname>.
      if (value.getListNames().size() > 0) {
        for (String listName: value.getListNames()) {
          // The list object is stored as returned by getList, so later changes to it show through.
          _listMap.put(key + '/' + listName, value.getList(listName));
        }
      }
    }
  }
  
  /**
   * Return the value for the field with the given name.
   * 
   *  @param name The name of the field.
   *  @return The value for the field with the given name.
   */
  @Override
  public String get(String name) {
    return _valueMap.get(name);
  }
  
  /**
   * Return the value (filter/other) for the field with the given name.
   * 
   *  @param fieldName The name of the field.
   *  @param attrName An addition attribute specific to the field.
   *  @return The value (filter/other) for the field with the given name.
   */
  @Override
  public String get(String fieldName, String attrName) {
    // For example, get("table", "owner") reads the key "table/owner".
    return get(fieldName + '/' + attrName);
  }
  
  /**
   * Return the value list for the field with the given name.
   * 
   *  @param name The name of the field.
   *  @return The value list for the field with the given name.
   */
  public List<String> getList(String name) {
    return _listMap.get(name);
  }
  
  /**
   * Return the list (filter/other) for the field with the given name.
   * 
   *  @param fieldName The name of the field.
   *  @param attrName An addition attribute specific to the field.
   *  @return The list (filter/other) for the field with the given name.
   */
  @Override
  public List<String> getList(String fieldName, String attrName) {
    return getList(fieldName + '/' + attrName);
  }
  
  /**
   * Return the names of all the parameters in this lookup.
   * 
   * @return The names of all the parameters in this lookup.
   */
  @Override
  public Set<String> getNames() {
    // The live key set of the value map; names of list-only entries appear in getListNames, not
    // here.
    return _valueMap.keySet();
  }
  
  /**
   * Return the names of all the parameters (multi select) in this lookup.
   * 
   * @return The names of all the parameters in this lookup.
   */
  @Override
  public Set<String> getListNames() {
    return _listMap.keySet();
  }
}
