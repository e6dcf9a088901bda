package oracle.dbtools.raptor.ui.actions;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A control used in an action dialog.
 */
public abstract class ActionControl {  
  
  // ----------------------- Public Static Interfaces and Classes --------------------------

  /**
   * A "property" used in a <code>ActionControl</code>.
   */
  public static class Value {
    /**
     * The plain value; isNull treats it as absent only while both child maps are also empty.
     */
    private String _value;
    private final HashMap<String,String> _valueMap;
    private final HashMap<String,List<String>> _listMap;
    
    /**
     * Constructor.
     */
    public Value() {
      _value = null;
      _valueMap = new HashMap<String,String>();
      _listMap = new HashMap<String,List<String>>();
    }
    
    /**
     * Set this value's value.
     * 
     * @param value The value for this value.
     */
    public void set(String value) {
      _value = value;
    }
    
    /**
     * Get this value's value.
     * 
     * @return The value for this value.
     */
    public String get() {
      return _value;
    }
    
    /**
     * Return true if this value's value is <code>null</code> - which is when there is no value, value map or list map.
     * 
     * @return True if this value's value is <code>null</code>.
     */
    public boolean isNull() {
      // A value holding only an empty string, or only a list, is not null; all three parts must be
      // empty.
      return (_value == null && _valueMap.size() == 0 && _listMap.size() == 0);
    }
    
    /**
     * Return the names of this values child values.
     * 
     * @return Return the names of this values child values.
     */
    public Set<String> getNames() {
      // This is the map's live key set, so later add/remove calls show through it, and removing a
      // name from the set removes that child value.
      return _valueMap.keySet();
    }
    
    /**
     * Add a child value for this value.
     * 
     * @param name The name of a child value.
     * @param value The child value.
     */
    public void add(String name, String value) {
      // A second add with the same name replaces the earlier child value. A null child value still
      // adds the name, so isNull then returns false.
      _valueMap.put(name, value);
    }
    
    /**
     * Remove a child value for this value.
     * 
     * @param name The name of a child value.
     */
    public void remove(String name) {
      _valueMap.remove(name);
    }
    
    /**
     * Get a child value.
     * 
     * @param name The name of a child value.
     * @return The child value.
     */
    public String get(String name) {
      return _valueMap.get(name);
    }
    
    /**
     * Return the names of this values child value lists (e.g. multi-value lists eg. groups of multiple items in a list)
     * 
     * @return Return the names of this values child value lists.
     */
    public Set<String> getListNames() {
      return _listMap.keySet();
    }
    
    /**
     * Add a child value list for this value.
     * 
     * @param name The name of a child value list.
     * @param values The child value list.
     */
    public void addList(String name, List<String> values) {
      // The list is stored as passed, so later changes the caller makes to it show through
      // getList.
      _listMap.put(name, values);
    }
    
    /**
     * Remove a child value list for this value.
     * 
     * @param name The name of a child value list.
     */
    public void removeList(String name) {
      _listMap.remove(name);
    }
    
    /**
     * Get a child value list for this value.
     * 
     * @param name The name of a child value.
     * @return The child value list.
     */
    public List<String> getList(String name) {
      return _listMap.get(name);
    }
  }

  // ----------------------------- Public Abstract Methods --------------------------
  /**
   * Return the value for this control.
   * 
   * @return The value for this control.
   */
  public abstract Value getValue();
  
  /**
   * Return the ui component for this control.
   * 
   * @return The ui component for this control.
   */
  public abstract Component getUI();

  // ------------------------------------ Private variables -------------------------------------
  
    private String _name;
    private String _prompt;
    private boolean _fillVertical;
    private boolean _springVertical;
    /**
     * Events fired here carry this control as their source.
     */
    private PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
  
  // ---------------------------- Protected Methods Invoked From Subclasses -------------------------
  
  /**
   * Constructor.
   * 
   * @param name The name of this control.
   * @param prompt The prompt for this control - which is used as the label for this control if it is in a page with multiple controls (e.g. in a <code>PropertyPanelActionControl)</code>.
   * @param isMultiLine True if this control is a multi-line control - for situations where a ui stretches to fill vertical space.
   */
  protected ActionControl(String name, String prompt, boolean isMultiLine) {
    _name = name;
    _prompt = prompt;
    // isMultiLine only sets fill vertical; spring vertical always starts false and changes only
    // through setSpringVertical.
    _fillVertical = isMultiLine;
  }
  
  /**
   * Constructor.
   * 
   * @param name The name of this control.
   * @param prompt The prompt for this control - which is used as the label for this control if it is in a page with multiple controls (e.g. in a <code>PropertyPanelActionControl)</code>.
   */
  protected ActionControl(String name, String prompt) {
    this(name, prompt, false);
  }
  
  // ------------------------------------ Methods --------------------------------------- 
  
  /**
   * Reset the value of the control to its default value.
   */
  public void reset() {    
  }
  
  /**
   * Return the children of this control, if it has any.
   * 
   * @return The children controls for this control.
   */
  public List<ActionControl> getChildControls() {
    // Null, not an empty list, means no children, so every caller must check for null, as
    // getChildrenNamedValues does.
    return null;
  }
  
  /**
   * Return a map of named values for this control.
   * 
   * @param valueMap The map to populate with named values for this control and its children.
   * @param keyBuilder A string builder for this controls named value.
   * @param addValuesForAllChildren True if the values for all children should be acquired.
   * @return A map of named values for this control.
   */
  protected Map<String,Value> getNamedValue(Map<String,Value> valueMap, StringBuilder keyBuilder, boolean addValuesForAllChildren) {
    // Keys are the names of named controls joined by '/' from the outermost down. For example, a
    // control "table" holding a child "owner" gives the keys "table" and "table/owner". An unnamed
    // control adds no segment, so its children keep the parent's prefix.
    Map<String,Value> valueMapToReturn = valueMap;
    
    //Record the start length of the key builder's length. 
    //The finally clause below ensures that it is always restored to its original length.
    final int length = keyBuilder.length();
    
    try {
      // Acquire the value of this control if there is a name for it.
      String name = getName();
      if (name != null) {
        // Append the name to the key builder (prepending it with a / if the original segment length was not 0), and add the value to the map.
        if (length > 0) {
          // The separator is added only when there is already a prefix, so a top-level key has no
          // leading '/'.
          keyBuilder.append('/');
        }
        keyBuilder.append(name);
        // A later control with the same full key replaces this entry. A null from getValue is
        // stored as null.
        valueMap.put(keyBuilder.toString(), getValue());
      }
      // If the values of all children are to be acquired, do so.
      if (addValuesForAllChildren) {
        // Children run while this control's name is still on the builder, so their keys nest under
        // it. The finally block then trims the builder back so siblings share the same prefix.
        valueMapToReturn = getChildrenNamedValues(valueMap, keyBuilder, addValuesForAllChildren);
      }
    } finally {
      // Un-does the appending of this controls name.
      keyBuilder.setLength(length);
    }
    // The map passed in is filled and returned; no new map is created.
    return valueMapToReturn;
  }
  
  /**
   * Return a map of named values for this controls children.
   * 
   * @param valueMap The map to populate with named values for all children controls for this control.
   * @param keyBuilder A string builder for all children controls named value for this control.
   * @param addValuesForAllChildren True if the values for all children should be acquired.
   * @return A map of named values for this controls children.
   */
  protected Map<String,Value> getChildrenNamedValues(Map<String,Value> valueMap, StringBuilder keyBuilder, boolean addValuesForAllChildren) {
    Map<String,Value> valueMapToReturn = valueMap;
    List<ActionControl> children = getChildControls();
    
    // Invoke getNamedValue for all of our children.
    if (children != null) {
      for (ActionControl child: children) {
        // Every child fills the same map and builder. Only the last child's return value is kept;
        // with the base getNamedValue that is the map passed in.
        valueMapToReturn = child.getNamedValue(valueMap, keyBuilder, addValuesForAllChildren);
      }
    }
    return valueMapToReturn;
  }
  
  /**
   * Set this control to be editable or read-only.
   * 
   * @param editable True if this should be editable, false if read-only should be set.
   */
  public abstract void setEditable(boolean editable);
  
  /**
   * Enable/Disable the UI for this control.
   * 
   * @param enable True to enable the UI for this control, false to disable it.
   */
  public void enableUI(boolean enable) {
    // getUI must not return null, or this throws.
    getUI().setEnabled(enable);
  }
  
  /**
   * Return true if this control's UI is enabled.
   * 
   * @return True if this control's UI is enabled.
   */
  public boolean isUIEnabled() {
    return getUI().isEnabled();
  }
  
  /**
   * Return the name of this control. The name is used as part of the key built to refer to this control.
   * 
   * @return The name of this control.
   */
  public String getName() {
    return _name;
  }
  
  /**
   * Return the prompt of this control. The prompt is used to display the name of the control in certain cases - e.g. in property panel control.
   * 
   * @return The prompt of this control.
   */
  public String getPrompt() {
    return _prompt;
  }
  
  /**
   * Return true if this control should fill vertical space.
   * 
   * @return True if this control should fill vertical space.
   */
  public boolean fillVertical() {
    return _fillVertical;
  }

  /**
   * Set the value of fill vertical for this control.
   * 
   * @param isVertical True if this control should fill vertical space.
   */
  public void setFillVertical(boolean isVertical) {
    _fillVertical = isVertical;
  }
  
  /**
   * Force the firing of property change listeners, so that they are called with an empty property name. 
   * Called when a field's value is changed.
   */
  protected void firePropertyChangeListeners() {
    // Empty property name, since this fires off a change for "anything" related to this field and or child fields, not just this field.
    _changeSupport.firePropertyChange("", null, getValue());
  }
  
  /**
   * Force the firing of property change listeners, so that they are called with the given property name. 
   * Called when a field's value is changed.
   */
  public void firePropertyChangeListeners(String propertyName) {
    // Passing null as the old value means the event is always fired; PropertyChangeSupport
    // suppresses only old and new values that are equal and non-null.
    _changeSupport.firePropertyChange(propertyName, null, getValue());
  }
  
  /**
   * Add a property change listener to this control.
   * 
   * @param listener The property change listener.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // Listeners added here receive every event, including those fired with an empty property name.
    _changeSupport.addPropertyChangeListener(listener);
  }
  
  /**
   * Remove a property change listener from this control.
   * 
   * @param listener The property change listener.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    _changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * Return true if this control should spring vertical.
   * 
   * @return True if this control should spring vertical.
   */
  public boolean springVertical() {
    return _springVertical;
  }

  /**
   * Set the value of spring vertical for this control.
   * 
   * @param isVertical True if this control should spring vertical space.
   */
  public void setSpringVertical(boolean isVertical) {
    _springVertical = isVertical;
  }
}
