/*
 * Wraps an interval editor in an action control, for either the year-to-month or the day-to-second
 * interval type, chosen by which constructor is used. Each constructor keeps the given default and
 * clones it, or builds an empty instance, into a private mutable datum. It hands that datum to an
 * IntervalController, whose editor panel becomes the UI. Edits in the panel change the datum in
 * place, and a listener on the datum forwards each change to this control's own property change
 * listeners.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.IntervalController;
import oracle.dbtools.raptor.datatypes.objects.OraINTERVALDS;
import oracle.dbtools.raptor.datatypes.objects.OraINTERVALYM;
import oracle.dbtools.raptor.datatypes.objects.OraIntervalDatum;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;

public class IntervalActionControl extends ActionControl
{
  /**
   * Picks which empty instance getNonNullDefaultValue builds when no value is given.
   */
  protected enum IntervalType {YM, DS};
  protected IntervalType intervalType;
  private final OraIntervalDatum _defaultValue;
  /**
   * The datum the editor panel edits in place; it is never replaced, only overwritten through
   * setValue, so the controller and listener stay attached to it.
   */
  private final OraIntervalDatum _value;
  private final IntervalController _controller;
  private final boolean _showLabels;
  private final boolean _showSign;
  private final boolean _showNanos;
  private final JPanel _ui;
  
  public IntervalActionControl(String name, String prompt, OraINTERVALDS intervalDS)
  {
    this(name, prompt, intervalDS, false, true);                
  }

  public IntervalActionControl(String name, String prompt, OraINTERVALDS intervalDS, boolean showLabels, boolean showSign)
  {
    this(name, prompt, intervalDS, showLabels, showSign,false);                
  }

  public IntervalActionControl(String name, String prompt, OraINTERVALDS intervalDS, boolean showLabels, boolean showSign, boolean showNanos)                   
  {
    super(name,prompt);
    _defaultValue = intervalDS;
    // Must be assigned before the clone line below, because getNonNullDefaultValue reads
    // intervalType to choose the empty DS or YM instance.
    intervalType=IntervalType.DS;
    _showLabels = showLabels;
    _showSign = showSign;
    _showNanos = showNanos;
    // create a clone of the defaultValue if there is one
    _value = _defaultValue != null ? (OraIntervalDatum) _defaultValue.clone() : getNonNullDefaultValue();
    _controller = new IntervalController(_value, true);
    _ui = new JPanel(new GridBagLayout());
    _ui.add(_controller.getEditorPanel(_showLabels, _showSign, _showNanos), LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
    LayoutControl.GBC.addHSpring(_ui, 1);

    // Forwards every change of the edited datum, whether typed in the panel or copied in by set,
    // as a change of this control.
    _value.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        firePropertyChangeListeners();
      }

    });
  }
  
  public IntervalActionControl(String name, String prompt, OraINTERVALYM intervalYM)
  {
    this(name, prompt, intervalYM, false, true);                
  }

  public IntervalActionControl(String name, String prompt, OraINTERVALYM intervalYM, boolean showLabels, boolean showSign)
  {
    super(name,prompt);
    _defaultValue = intervalYM;
    intervalType=IntervalType.YM;
    _showLabels = showLabels;
    _showSign = showSign;
    _showNanos = true; // N/A for YM
    // create a clone of the defaultValue if there is one
    _value = _defaultValue != null ? (OraIntervalDatum) _defaultValue.clone() : getNonNullDefaultValue();
    _controller = new IntervalController(_value, true);
    _ui = new JPanel(new GridBagLayout());
    // The YM editor panel takes no nanos flag, so only the labels and sign flags are passed.
    _ui.add(_controller.getEditorPanel(_showLabels, _showSign), LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
    LayoutControl.GBC.addHSpring(_ui, 1);
    
    _value.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        firePropertyChangeListeners();
      }

    });
  }

  @Override
  public Value getValue() {
    Value value = new Value();
    // The value is the datum's string form, not the datum itself; getTemporalDatum gives a typed
    // copy.
    value.set(_value.toString());
    return value;
  }

  @Override
  public Component getUI() {
    return _ui;
  }
  
  @Override
  public void reset() {
    set(_defaultValue);
  }

  @Override
  public void setEditable(boolean editable) {
    // Non-editable is handled as disabled, so the controller's fields are disabled as well.
    enableUI(editable);
  }

  @Override
  public void enableUI(boolean enabled){
    super.enableUI(enabled);
    _controller.setEnabled(enabled);
  }

  public void set(OraIntervalDatum value) {
    // A null value sets the datum to an empty instance of the current interval type, so reset with
    // no default also clears the editor.
    if (value == null) {
      set(getNonNullDefaultValue());
    }
    else
      _value.setValue(value); 
  }

  public OraIntervalDatum getTemporalDatum() {
    // must return a clone because the _value is mutable
    // (external changes would be backed into _value, which is damaging
    // since _value is contained within the UI of this Action Control
    return (OraIntervalDatum)_value.clone();
  }

  public OraIntervalDatum getNonNullDefaultValue() {
    if(intervalType==IntervalType.YM) {
      return OraINTERVALYM.getInstance();
    }else {//default
      return OraINTERVALDS.getInstance();
    }
      
  }
  
}
