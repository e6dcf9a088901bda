// Stand-in for the IDE host API (not rebuilt here): a list model of items with check boxes.
package oracle.ide.controls.checkboxlist;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.Icon;

import oracle.ide.util.TriStateBoolean;

/**
 * Keeps CheckBoxListCellData items and state listeners in order, and the methods that change items
 * fire the matching list event. fireStateChanged tells listeners through a copy of their list, so
 * one may remove itself while being told, then repaints the item's row if the item is still
 * listed.
 */
public class CheckBoxListModel extends AbstractListModel<Object>
{
  private final List<CheckBoxListCellData> _items = new ArrayList<CheckBoxListCellData>();
  private final List<CheckBoxListItemStateListener> _listeners = new ArrayList<CheckBoxListItemStateListener>();

  public CheckBoxListModel()
  {
  }

  /** Adds an item showing text (the user object's text when null), checked or not. */
  public void addElement(Object userObject, Icon icon, boolean checked, boolean enabled, String text)
  {
    _items.add(new CheckBoxListCellData(this, userObject, icon, checked, enabled, text != null ? text : String.valueOf(userObject)));
    fireIntervalAdded(this, _items.size() - 1, _items.size() - 1);
  }

  public int getSize()
  {
    return _items.size();
  }

  public Object getElementAt(int index)
  {
    return _items.get(index);
  }

  public Object getUserObjectAt(int index)
  {
    return _items.get(index).getUserObject();
  }

  public String findTextForElement(int index)
  {
    return _items.get(index).getText();
  }

  public boolean isElementSelected(int index)
  {
    return _items.get(index).isSelected();
  }

  public void setElementSelected(int index, boolean selected)
  {
    _items.get(index).setCheckBoxState(selected ? TriStateBoolean.TRUE : TriStateBoolean.FALSE);
    fireContentsChanged(this, index, index);
  }

  /** The user objects of the checked items. */
  public List<Object> getSelectionList()
  {
    List<Object> l = new ArrayList<Object>();
    for (CheckBoxListCellData d : _items)
    {
      if (d.isSelected())
        l.add(d.getUserObject());
    }
    return l;
  }

  public void selectAll()
  {
    for (int i = 0; i < _items.size(); i++)
      setElementSelected(i, true);
  }

  public void deselectAll()
  {
    for (int i = 0; i < _items.size(); i++)
      setElementSelected(i, false);
  }

  /** Sorts the items by their text. */
  public void sort()
  {
    _items.sort(Comparator.comparing(CheckBoxListCellData::getText, String.CASE_INSENSITIVE_ORDER));
    if (!_items.isEmpty())
      fireContentsChanged(this, 0, _items.size() - 1);
  }

  public void setCheckBoxVisible(boolean visible, boolean allItems)
  {
    for (CheckBoxListCellData d : _items)
      d.setCheckBoxVisible(visible);
    if (!_items.isEmpty())
      fireContentsChanged(this, 0, _items.size() - 1);
  }

  public void addCheckBoxStateListener(CheckBoxListItemStateListener l)
  {
    _listeners.add(l);
  }

  public void removeCheckBoxStateListener(CheckBoxListItemStateListener l)
  {
    _listeners.remove(l);
  }

  void fireStateChanged(CheckBoxListCellData data)
  {
    for (CheckBoxListItemStateListener l : new ArrayList<CheckBoxListItemStateListener>(_listeners))
      l.stateChanged(data);
    int i = _items.indexOf(data);
    if (i >= 0)
      fireContentsChanged(this, i, i);
  }
}
