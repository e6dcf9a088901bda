/*
 * Shows a popup completion list below a text component. Every edit of its document schedules a
 * refresh: the subclass refills list in updateListData, and the popup opens when items remain. Key
 * bindings on the field drive the open popup and otherwise fall back to the keys' earlier actions.
 * Choosing an item hands it to acceptedListItem, and the _accepting flag keeps the resulting text
 * change from reopening the list.
 */
package oracle.dbtools.raptor.controls.search;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Offers completions under a text field while the user types: subclasses fill the list for the
 * text (updateListData) and take the item chosen (acceptedListItem) with Enter or a click. Up and
 * Down move in the list, Escape closes it.
 */
public abstract class AutoCompleter
{
  /**
   * Upper bound on the rows shown at once; shorter lists shrink the popup.
   */
  private static final int VISIBLE_ROWS = 10;
  private static final String ACCEPT = "AutoCompleter.accept";
  private static final String UP = "AutoCompleter.up";
  private static final String DOWN = "AutoCompleter.down";
  private static final String HIDE = "AutoCompleter.hide";

  protected final JTextComponent textComp;
  @SuppressWarnings("rawtypes")
  protected final JList list = new JList();
  private final JPopupMenu _popup = new JPopupMenu();
  private boolean _accepting;

  public AutoCompleter(JTextComponent comp)
  {
    textComp = comp;
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Neither the list nor the popup takes focus, so typing continues in the field while the list
    // is open.
    list.setFocusable(false);
    list.setVisibleRowCount(VISIBLE_ROWS);
    JScrollPane scroll = new JScrollPane(list);
    scroll.setBorder(null);
    scroll.getVerticalScrollBar().setFocusable(false);
    _popup.setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
    _popup.setFocusable(false);
    _popup.add(scroll);

    list.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // locationToIndex gives the nearest row and -1 only for an empty list, so a click below
        // the last row picks that row.
        int index = list.locationToIndex(e.getPoint());
        if (index >= 0)
        {
          list.setSelectedIndex(index);
          acceptSelection();
        }
      }
    });
    textComp.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        changed();
      }

      public void removeUpdate(DocumentEvent e)
      {
        changed();
      }

      public void changedUpdate(DocumentEvent e)
      {
      }
    });
    textComp.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        _popup.setVisible(false);
      }
    });
    bind(KeyEvent.VK_ENTER, ACCEPT, new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e)
      {
        acceptSelection();
      }
    });
    bind(KeyEvent.VK_UP, UP, new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e)
      {
        move(-1);
      }
    });
    bind(KeyEvent.VK_DOWN, DOWN, new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e)
      {
        if (_popup.isVisible())
        {
          move(1);
        }
        else
        {
          showList();
        }
      }
    });
    bind(KeyEvent.VK_ESCAPE, HIDE, new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e)
      {
        _popup.setVisible(false);
      }
    });
  }

  /**
   * Fills list with the completions of the text typed.
   *
   * @return whether the list may be shown
   */
  protected abstract boolean updateListData();

  /**
   * Takes the completion chosen; by default it becomes the field's text.
   */
  protected void acceptedListItem(String selected)
  {
    // A null choice leaves the field's text unchanged.
    if (selected != null)
    {
      textComp.setText(selected);
    }
  }

  /**
   * Takes a search from the history chosen; by default its text is taken as any other item.
   */
  protected void acceptedListItem(PastLookup selected)
  {
    acceptedListItem(selected == null ? null : selected.toString());
  }

  private void bind(int key, String name, AbstractAction action)
  {
    // The key's previous action is kept, so with the popup hidden, Enter, Up and Escape still do
    // what they did before. It is looked up only once, here.
    Object bound = textComp.getInputMap().get(KeyStroke.getKeyStroke(key, 0));
    final javax.swing.Action fallback = bound != null ? textComp.getActionMap().get(bound) : null;
    textComp.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key, 0), name);
    textComp.getActionMap().put(name, new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e)
      {
        // DOWN runs its own action even while the popup is hidden, and that action opens the list.
        if (_popup.isVisible() || DOWN.equals(name))
        {
          action.actionPerformed(e);
        }
        else if (fallback != null)
        {
          fallback.actionPerformed(e);
        }
      }
    });
  }

  private void changed()
  {
    // Text set while an item is being accepted must not reopen the list.
    if (_accepting)
    {
      return;
    }
    // Deferred until the document change is done. The list only opens while the field is showing
    // and focused, so text set from code does not pop it up.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        if (textComp.isShowing() && textComp.hasFocus())
        {
          showList();
        }
      }
    });
  }

  private void showList()
  {
    // The popup is hidden when the field is disabled, the subclass declines, or there is nothing
    // to show.
    if (!textComp.isEnabled() || !updateListData() || list.getModel().getSize() == 0)
    {
      _popup.setVisible(false);
      return;
    }
    // Example: 3 items give 3 visible rows; 25 give 10 and scroll.
    list.setVisibleRowCount(Math.min(VISIBLE_ROWS, list.getModel().getSize()));
    // The first item is preselected, so Enter accepts it at once.
    list.setSelectedIndex(0);
    // At least as wide as the field, or else the list's width plus 20 pixels.
    _popup.setPopupSize(Math.max(textComp.getWidth(), list.getPreferredScrollableViewportSize().width + 20),
                        list.getPreferredScrollableViewportSize().height + 4);
    _popup.show(textComp, 0, textComp.getHeight());
    textComp.requestFocusInWindow();
  }

  private void move(int delta)
  {
    int size = list.getModel().getSize();
    if (size == 0)
    {
      return;
    }
    // Clamps without wrapping: with 5 items, Down on index 4 stays at 4. With nothing selected
    // (-1), both Up and Down select 0.
    int index = Math.max(0, Math.min(size - 1, list.getSelectedIndex() + delta));
    list.setSelectedIndex(index);
    list.ensureIndexIsVisible(index);
  }

  private void acceptSelection()
  {
    // Read before the popup is hidden; it is null when nothing is selected.
    Object selected = list.getSelectedValue();
    _popup.setVisible(false);
    // Set around the callback so that changed() ignores its text changes; the finally clears the
    // flag even if the callback throws.
    _accepting = true;
    try
    {
      if (selected instanceof PastLookup)
      {
        acceptedListItem((PastLookup) selected);
      }
      else
      {
        acceptedListItem(selected == null ? null : selected.toString());
      }
    }
    finally
    {
      _accepting = false;
    }
  }
}
