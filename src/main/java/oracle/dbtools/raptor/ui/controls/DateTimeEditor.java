package oracle.dbtools.raptor.ui.controls;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits a point in time with a spinner shown in a date format: the arrow keys step the field
 * under the caret. Each change is told to property change listeners as the property "date" with
 * the new Date. The calendar given sets the time zone and locale the value is shown in.
 */
public class DateTimeEditor extends JPanel
{
  private static final long serialVersionUID = 1L;
  public static final String DATE_PROPERTY = "date";

  private final SpinnerDateModel _model;
  private final JSpinner _spinner;
  private Calendar _calendar;
  private DateFormat _format;
  private boolean _updating;

  public DateTimeEditor(Date time, Calendar calendar, DateFormat format)
  {
    super(new BorderLayout());
    _calendar = (Calendar) calendar.clone();
    _model = new SpinnerDateModel(time != null ? time : calendar.getTime(), null, null, Calendar.SECOND);
    _spinner = new JSpinner(_model);
    add(_spinner, BorderLayout.CENTER);
    setDateFormat(format);
    _model.addChangeListener(new ChangeListener()
    {
      private Date _old = _model.getDate();

      public void stateChanged(ChangeEvent e)
      {
        Date now = _model.getDate();
        if (!_updating)
        {
          firePropertyChange(DATE_PROPERTY, _old, now);
        }
        _old = now;
      }
    });
  }

  /**
   * Shows the value in the format (its pattern, in the calendar's time zone).
   */
  public void setDateFormat(DateFormat format)
  {
    _format = format;
    String pattern = format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() :
      ((SimpleDateFormat) DateFormat.getDateTimeInstance()).toPattern();
    JSpinner.DateEditor editor = new JSpinner.DateEditor(_spinner, pattern);
    editor.getFormat().setTimeZone(_calendar.getTimeZone());
    editor.getTextField().setValue(_model.getDate());
    _spinner.setEditor(editor);
    editor.getTextField().setEnabled(isEnabled());
    revalidate();
  }

  /**
   * @return the format the value is shown in
   */
  public DateFormat getDateFormat()
  {
    return _format;
  }

  /**
   * @return a calendar (of the editor's time zone and locale) set to the value shown
   */
  public Calendar getCalendar()
  {
    Calendar c = (Calendar) _calendar.clone();
    c.setTime(_model.getDate());
    return c;
  }

  /**
   * Shows the calendar's time, in its time zone, without telling the listeners.
   */
  public void setCalendar(Calendar calendar)
  {
    _calendar = (Calendar) calendar.clone();
    _updating = true;
    try
    {
      if (_spinner.getEditor() instanceof JSpinner.DateEditor)
      {
        ((JSpinner.DateEditor) _spinner.getEditor()).getFormat().setTimeZone(_calendar.getTimeZone());
        ((JSpinner.DateEditor) _spinner.getEditor()).getTextField().setValue(_model.getDate());
      }
      _model.setValue(calendar.getTime());
    }
    finally
    {
      _updating = false;
    }
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    _spinner.setEnabled(enabled);
  }

  @Override
  public void setName(String name)
  {
    super.setName(name);
    _spinner.setName(name == null ? null : name + ".spinner");
  }
}
