/*
 * Wraps a combo box over a copy of the given items, so later changes to the caller's array do not
 * show; a null array gives an empty list. Listeners hear of a change only when an item becomes
 * selected, not on the paired deselection event.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A choice among fixed strings (null among them stands for "none", shown empty); its value is
 * the string chosen.
 */
public class ComboBoxActionControl extends ActionControl
{
  private final JComboBox<String> _combo;
  private final String _defaultValue;

  public ComboBoxActionControl(String name, String prompt, String[] items, String defaultValue)
  {
    super(name, prompt);
    _defaultValue = defaultValue;
    _combo = new JComboBox<String>(new DefaultComboBoxModel<String>(items == null ? new String[0] : items.clone()));
    _combo.setName(name);
    // The default is selected before the listener is added, so building the control fires no
    // change.
    reset();
    _combo.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
          firePropertyChangeListeners();
        }
      }
    });
  }

  public Value getValue()
  {
    Value v = new Value();
    v.set((String) _combo.getSelectedItem());
    return v;
  }

  public Component getUI()
  {
    return _combo;
  }

  public void set(String value)
  {
    // The combo box is not editable, so a value absent from the items leaves the selection
    // unchanged.
    _combo.setSelectedItem(value);
  }

  @Override
  public void reset()
  {
    set(_defaultValue);
  }

  public void setEditable(boolean editable)
  {
    _combo.setEnabled(editable);
  }
}
