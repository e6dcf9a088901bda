/*
 * Shows an array of strings in a scrolling multi-selection list and reports the selected strings
 * as a list value named "selected". Default strings are matched to list entries when the control
 * is built, reset or given new data; with no defaults the first entry is selected. Selection
 * changes reach property change listeners once each gesture settles.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Position;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class ListActionControl
  extends ActionControl
{
  private JList   _list;
  private JScrollPane _listScroll;
  private String[] _defaultValue = null;
  /**
   * Number of entries in the list model; setListData keeps it in step, and reset uses it to size
   * the index array.
   */
  private int _listSize = -1;
  
  public ListActionControl(String name, String prompt, String[] listValues)
  {
    this(name, prompt, listValues, null);
  }

  public ListActionControl(String name, String prompt, String[] listValues, String[] defaultValue, int visibleRowCount )
  {
    super(name, prompt);
    _defaultValue = defaultValue;
    _listSize = listValues.length;
    _list = new JList(listValues);
    _list.setVisibleRowCount(visibleRowCount);
    _listScroll = new JScrollPane(_list);
    _list.setName(name);
    // Defaults are applied before the selection listener is added, so building the control fires
    // no change.
    reset();
    
    _list.getSelectionModel().addListSelectionListener(new SelectionHandler());
  }
  
  public ListActionControl(String name, String prompt, String[] listValues, String[] defaultValue )
  {
    this(name, prompt, listValues, defaultValue, 5);
  }

  @Override
  public Value getValue()
  {
    Value v = new Value();
    Object[] valuesSelected = _list.getSelectedValues();
    List<String> listSelected = new java.util.ArrayList<String>();
    for (Object selected : valuesSelected) {
      listSelected.add(String.valueOf(selected));
    }
    v.addList("selected", valuesSelected != null ? listSelected : null);
    return v;
  }

  @Override
  public Component getUI()
  {
    return _listScroll;
  }

  /**
   * Matches each value exactly against the model and adds the first equal entry to the selection,
   * scrolling it into view; values not found are skipped.
   */
  public void set(String[] values)
  {
    _list.clearSelection();
    for (String value : values)
    {
      for (int j = 0; j < _list.getModel().getSize(); j++)
      {
        if (value != null && value.equals(_list.getModel().getElementAt(j)))
        {
          _list.addSelectionInterval(j, j);
          _list.ensureIndexIsVisible(j);
          break;
        }
      }
    }
  }

  @Override
  public void reset()
  {
    int i = 0;
    // Sized to at least the list length. Each default is resolved with JList.getNextMatch, a
    // case-insensitive prefix search from index 0, so a default of "ta" selects the first entry
    // starting with "Ta". A miss gives -1, which the selection model ignores; for 3 entries and
    // defaults {"b"} the array is {match, -1, -1}.
    int[] indices = new int[Math.max(_listSize, _defaultValue == null ? 0 : _defaultValue.length)];
    
    if (_defaultValue != null)
    {
      for (String defaultValue : _defaultValue)
      {
        indices[i] = _listSize > 0 ? _list.getNextMatch(defaultValue, 0, Position.Bias.Forward) : -1;
        i++;
      }
      // Clear the remaining entries to handle the case where the _defaultValue list is smaller than the ListActionControl's list.
      for( ; i<_listSize; i++)
      {  
        indices[i] = -1;
      }
      _list.setSelectedIndices(indices);
    }
    else
      {
        if (_listSize > 0) {
      _list.setSelectedIndex(0);
        }          
      }
    }
  public int getNumItems(){
    return _listSize;
  }
  
  /**
   * Same matching as reset, but against the given values instead of the stored defaults, which
   * stay unchanged.
   */
  public void reset(String[] values)
  {
    int i = 0;
    int[] indices = new int[Math.max(_listSize, values == null ? 0 : values.length)];
    _list.clearSelection();
    if (values != null)
    {
      for (String defaultValue : values)
      {
        indices[i] = _listSize > 0 ? _list.getNextMatch(defaultValue, 0, Position.Bias.Forward) : -1;
        i++;
      }
      // Clear the remaining entries to handle the case where the _defaultValue list is smaller than the ListActionControl's list.
      for( ; i<_listSize; i++)
      {  
        indices[i] = -1;
      }
      _list.setSelectedIndices(indices);
    }
    else
      {
        if (_listSize > 0) {
          _list.setSelectedIndex(0);
        }          
      }
    }

  @Override
  public void setEditable(boolean hasValue)
  {
    _list.setEnabled(hasValue);
  }

  private class SelectionHandler implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent lse)
    {
      // Skips the intermediate events of a drag or shift-click so listeners hear one change per
      // gesture.
      if (!lse.getValueIsAdjusting())
      {
        firePropertyChangeListeners();
      }
    }
  }
  
  
  public void setListData(String[] listValues){
    // The count is updated before reset so the stored defaults are matched against the new
    // entries.
    _list.setListData(listValues);
    _listSize = listValues.length;
    reset();
  }
  

  }
