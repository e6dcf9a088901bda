package oracle.dbtools.raptor.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Works around Swing bug 4199622: a combo box fires an action for every arrow key while its list
 * is open. While the popup shows, the combo is marked as a table cell editor, which makes the
 * arrow keys move the list highlight only; the choice is made when the popup closes.
 */
public final class Bug4199622Fix implements ActionListener, PopupMenuListener
{
  public static final Bug4199622Fix INSTANCE = new Bug4199622Fix();

  private static final String KEY = "JComboBox.isTableCellEditor";

  private Bug4199622Fix()
  {
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() instanceof JComboBox)
    {
      JComboBox combo = (JComboBox) e.getSource();
      combo.putClientProperty(KEY, combo.isPopupVisible() ? Boolean.TRUE : Boolean.FALSE);
    }
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
  {
    if (e.getSource() instanceof JComboBox)
    {
      ((JComboBox) e.getSource()).putClientProperty(KEY, Boolean.TRUE);
    }
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
    if (e.getSource() instanceof JComboBox)
    {
      ((JComboBox) e.getSource()).putClientProperty(KEY, Boolean.FALSE);
    }
  }

  public void popupMenuCanceled(PopupMenuEvent e)
  {
    popupMenuWillBecomeInvisible(e);
  }
}
