// Stand-in for the IDE host API (not rebuilt here): a button that pops up a calendar.
package oracle.javatools.ui.calendar;

import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class CalendarPopupButton extends JButton
{
  private final CalendarPanel _panel;

  public CalendarPopupButton(Locale locale)
  {
    super("...");
    _panel = new CalendarPanel(locale);
    final JPopupMenu popup = new JPopupMenu();
    popup.add(_panel);
    addActionListener(e -> popup.show(this, 0, getHeight()));
    _panel.addActionListener(e -> popup.setVisible(false));
  }

  public CalendarPanel getCalendarPanel()
  {
    return _panel;
  }
}
