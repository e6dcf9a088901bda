/*
 * Keeps every value ever added and shows only those whose text contains what is typed in the
 * installed field. Each edit to the field rebuilds the shown model from the full list, keeping the
 * selection when it still matches. Focus moves between field and list with Down and Up. Subclasses
 * get each pick through itemSelected. Until a field is installed, or while it is not editable,
 * every value is shown.
 */
package oracle.dbtools.raptor.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A list of values narrowed to those containing the text typed in a field above it; a value is
 * picked by a click, by Enter on the list, or by Enter in the field (which picks the typed text).
 */
public abstract class FilteringJList extends JList<Object>
{
  private static final long serialVersionUID = 1L;

  /**
   * _allItems is the full ordered set of values and _shown is the model the list displays; _shown
   * is always rebuilt from _allItems, never edited on its own except by addElement.
   */
  private final List<Object> _allItems = new ArrayList<Object>();
  private final DefaultListModel<Object> _shown = new DefaultListModel<Object>();
  private JTextField _field;

  public FilteringJList()
  {
    setModel(_shown);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        int index = locationToIndex(e.getPoint());
        // locationToIndex gives the nearest cell even for a click in the empty space below the
        // last row, so the bounds check ignores such clicks.
        if (index >= 0 && getCellBounds(index, index).contains(e.getPoint()))
        {
          setSelectedIndex(index);
          itemSelected(getSelectedValue());
        }
      }
    });
    addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_ENTER && getSelectedValue() != null)
        {
          e.consume();
          itemSelected(getSelectedValue());
        }
        else if (e.getKeyCode() == KeyEvent.VK_UP && getSelectedIndex() <= 0 && _field != null)
        {
          e.consume();
          clearSelection();
          _field.requestFocusInWindow();
        }
      }
    });
  }

  /**
   * Called with the value picked: a list item, or the text typed in the field.
   */
  public abstract void itemSelected(Object obj);

  public void addElement(Object element)
  {
    _allItems.add(element);
    if (matches(element))
    {
      _shown.addElement(element);
    }
  }

  /**
   * Makes the field's text narrow the list; Down in the field moves to the list.
   */
  public void installJTextField(JTextField field)
  {
    _field = field;
    field.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        refilter();
      }

      public void removeUpdate(DocumentEvent e)
      {
        refilter();
      }

      public void changedUpdate(DocumentEvent e)
      {
        refilter();
      }
    });
    field.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Object selected = getSelectedValue();
        String text = _field.getText();
        // The selected item is picked only when the field shows its exact text; otherwise the
        // typed text is passed, e.g. text "emp" with "EMP" selected gives "emp".
        if (selected != null && String.valueOf(selected).equals(text))
        {
          itemSelected(selected);
        }
        else
        {
          itemSelected(text);
        }
      }
    });
    field.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        // With nothing shown, Down stays in the field, since there is no row 0 to select.
        if (e.getKeyCode() == KeyEvent.VK_DOWN && _shown.getSize() > 0)
        {
          e.consume();
          requestFocusInWindow();
          setSelectedIndex(0);
        }
      }
    });
  }

  private void refilter()
  {
    // The selection is read before clear, because clearing the model drops it; it is restored and
    // scrolled into view only if the value is still shown.
    Object selected = getSelectedValue();
    _shown.clear();
    for (Object item : _allItems)
    {
      if (matches(item))
      {
        _shown.addElement(item);
      }
    }
    if (selected != null && _shown.contains(selected))
    {
      setSelectedValue(selected, true);
    }
  }

  private boolean matches(Object item)
  {
    if (_field == null || !_field.isEditable())
    {
      return true;
    }
    String text = _field.getText();
    if (text == null || text.length() == 0)
    {
      return true;
    }
    // Case-insensitive substring test, so "Dep" matches "dept_id" anywhere in the value's text.
    return String.valueOf(item).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
  }
}
