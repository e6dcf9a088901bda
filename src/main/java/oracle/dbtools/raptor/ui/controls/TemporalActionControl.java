/*
 * Edits one temporal value through a TemporalController editor panel and reports it as text. The
 * constructor copies the given default, or a TIMESTAMP WITH TIME ZONE datum when there is none,
 * into the private _value that the editor works on, and relays its property changes to this
 * control's listeners. The set methods write into _value in place, getValue formats it, and reset
 * writes the default back.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.Format;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.TemporalController;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPTZ;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.ui.actions.ActionControl;

public class TemporalActionControl extends ActionControl {
  private final OraTemporalDatum  _defaultValue;
  private final OraTemporalDatum  _value;
  private final TemporalController    _controller;
  private final DateFormat         _displayFormat;
  private final Format             _resultFormat;
  private final JPanel      _ui;
  
  /** 
   * @param resultFormat a Format with which to render the value on result 
   * WARNING: using a DateFormat may yield different results from 
   * using another Format, since a DateFormat is applied to the 
   * value's time while another Format is applied to the value itself.
   */
  public TemporalActionControl(String name, String label, Format resultFormat) {
    this(name, label, null, resultFormat, null);
  }
  
  public TemporalActionControl(String name, String label, Format resultFormat,
                               DateFormat displayFormat) 
  {
    this(name, label, null, resultFormat, displayFormat);
  }
  
  public TemporalActionControl(String name, String label, 
                               OraTemporalDatum defaultValue, Format format) 
  {
    this(name, label, defaultValue, format, null);
  }
  
  public TemporalActionControl(String name, String label, 
                               OraTemporalDatum defaultValue, 
                               Format format, DateFormat displayFormat) 
  {
    super(name, label);
    _defaultValue = defaultValue;
    // A clone lets editing change _value without touching _defaultValue, which reset reapplies
    // later.
    _value = (_defaultValue != null)
                ? (OraTemporalDatum)_defaultValue.clone()
                : getNonNullDefaultValue();
    // Formats are cloned so later changes to the caller's Format objects do not reach this
    // control.
    _resultFormat = (format != null) ? (Format)format.clone() : null;
    _displayFormat = (displayFormat != null) 
                     ? (DateFormat)displayFormat.clone() 
                     : null;
    _controller = new TemporalController(_value, true, _displayFormat);
    _ui = _controller.getEditorPanel();
    _value.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent eevent) {
        firePropertyChangeListeners();
      }});
  }
  
  public Value getValue() {
    Value v = new Value();
    // A DateFormat formats the Date from getTime, any other Format formats the datum itself, and
    // with no format the datum's toString is used.
    if (_resultFormat instanceof DateFormat) {
      v.set(_resultFormat.format(_value.getTime()));
    } else if (_resultFormat != null) {
      v.set(_resultFormat.format(_value));
    } else {
      v.set(_value.toString());
    }
    return v;
  }

  public Component getUI() { return _ui; }

  /**
   * With no default, set(OraTemporalDatum) receives null and falls back to getNonNullDefaultValue.
   */
  public void reset() { set(_defaultValue); }

  public void setEditable(boolean editable) { enableUI(editable); }

  public void enableUI(boolean enable) {
    super.enableUI(enable);
    _controller.setEnabled(enable);
  }
  
  // API
  
  public void set(Calendar cal) {
    // A null argument sets the non-null default value instead of clearing the value; the same
    // holds for the other two set methods.
    if (cal == null) {
      set(getNonNullDefaultValue());
    } else {
      _value.setCalendar(cal);
    }
  }

  public void set(Date date) {
    if (date == null) {
      set(getNonNullDefaultValue());
    } else {
      _value.setTime(date);
    }
  }
  
  public void set(OraTemporalDatum datum) {
    if (datum == null) {
      set(getNonNullDefaultValue());
    } else {
      _value.setValue(datum);
    }
  }
  
  public Calendar getCalendar() {
    // A fresh Gregorian calendar is filled from _value, so the caller gets its own Calendar.
    GregorianCalendar cal = OraTemporalDatum.getGregorianInstance(null, null);
    return _value.getCalendar(cal);
  }
  
  public Date getTime() {
    return _value.getTime();
  }
  
  public OraTemporalDatum getTemporalDatum() {
    // A clone is returned so callers cannot change the value the editor shows.
    return (OraTemporalDatum)_value.clone();
  }
  
  /**
   * Used as the initial value when no default is given and whenever a set method receives null.
   */
  public OraTemporalDatum getNonNullDefaultValue() { 
    return OraTIMESTAMPTZ.getInstance();
  }
}
