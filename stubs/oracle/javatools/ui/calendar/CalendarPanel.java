// Stand-in for the IDE host API (not rebuilt here): a month calendar to pick a date: arrows move between
// months, a click on a day selects it and tells the action listeners.
package oracle.javatools.ui.calendar;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CalendarPanel extends JPanel
{
  private final List<ActionListener> _listeners = new CopyOnWriteArrayList<ActionListener>();
  private final Calendar _shown;
  private Date _selected;
  private final JLabel _month = new JLabel("", SwingConstants.CENTER);
  private final JPanel _days = new JPanel(new GridLayout(0, 7));
  private boolean _showTime;
  private boolean _showTimeZone;

  public CalendarPanel(Locale locale)
  {
    super(new BorderLayout());
    setLocale(locale == null ? Locale.getDefault() : locale);
    _shown = Calendar.getInstance(getLocale());
    _shown.set(Calendar.DAY_OF_MONTH, 1);
    JButton prev = new JButton("<");
    JButton next = new JButton(">");
    prev.addActionListener(e -> move(-1));
    next.addActionListener(e -> move(1));
    JPanel top = new JPanel(new BorderLayout());
    top.add(prev, BorderLayout.WEST);
    top.add(_month, BorderLayout.CENTER);
    top.add(next, BorderLayout.EAST);
    add(top, BorderLayout.NORTH);
    add(_days, BorderLayout.CENTER);
    fill();
  }

  private void move(int months)
  {
    _shown.add(Calendar.MONTH, months);
    fill();
  }

  private void fill()
  {
    _month.setText(new SimpleDateFormat("MMMM yyyy", getLocale()).format(_shown.getTime()));
    _days.removeAll();
    String[] names = new DateFormatSymbols(getLocale()).getShortWeekdays();
    int first = _shown.getFirstDayOfWeek();
    for (int i = 0; i < 7; i++)
    {
      _days.add(new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER));
    }
    Calendar c = (Calendar) _shown.clone();
    int lead = (c.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
    for (int i = 0; i < lead; i++)
    {
      _days.add(new JLabel());
    }
    Calendar sel = Calendar.getInstance(getLocale());
    if (_selected != null)
    {
      sel.setTime(_selected);
    }
    int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
    for (int d = 1; d <= max; d++)
    {
      final int day = d;
      JButton b = new JButton(String.valueOf(d));
      b.setMargin(new java.awt.Insets(1, 1, 1, 1));
      b.setEnabled(isEnabled());
      if (_selected != null && sel.get(Calendar.YEAR) == c.get(Calendar.YEAR)
          && sel.get(Calendar.MONTH) == c.get(Calendar.MONTH) && sel.get(Calendar.DAY_OF_MONTH) == d)
      {
        b.setFont(b.getFont().deriveFont(java.awt.Font.BOLD));
      }
      b.addActionListener(e -> pick(day));
      _days.add(b);
    }
    _days.revalidate();
    _days.repaint();
  }

  private void pick(int day)
  {
    Calendar c = Calendar.getInstance(getLocale());
    if (_selected != null)
    {
      c.setTime(_selected);
    }
    c.set(_shown.get(Calendar.YEAR), _shown.get(Calendar.MONTH), day);
    _selected = c.getTime();
    fill();
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SELECTION_CHANGED_COMMAND");
    for (ActionListener l : _listeners)
    {
      l.actionPerformed(e);
    }
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    fill();
  }

  public void addActionListener(ActionListener listener)
  {
    _listeners.add(listener);
  }

  public void removeActionListener(ActionListener listener)
  {
    _listeners.remove(listener);
  }

  public Date[] getSelectedDates()
  {
    return _selected == null ? new Date[0] : new Date[] { _selected };
  }

  public void setSelectedDate(Date date)
  {
    _selected = date;
    fill();
  }

  /** Shows the month of date. */
  public void makeDateVisible(Date date)
  {
    if (date != null)
    {
      _shown.setTime(date);
      _shown.set(Calendar.DAY_OF_MONTH, 1);
      fill();
    }
  }

  public void setShowTime(boolean show)
  {
    _showTime = show;
  }

  public void setShowTimeZone(boolean show)
  {
    _showTimeZone = show;
  }
}
