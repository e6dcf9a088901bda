// Stand-in for the maker's EWT widget library (not rebuilt here): one side of a shuttle, a scrolled list.
package oracle.bali.ewt.shuttle;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ListPicker extends JPanel
{
  private final JList _list;

  public ListPicker(JList list)
  {
    super(new BorderLayout(4, 0));
    _list = list;
    add(new JScrollPane(list), BorderLayout.CENTER);
  }

  public JList getList()
  {
    return _list;
  }

  @SuppressWarnings("unchecked")
  DefaultListModel<Object> model()
  {
    return (DefaultListModel<Object>) _list.getModel();
  }

  /** Takes the selected items out of the list, in list order. */
  List<Object> takeSelected()
  {
    List<Object> items = new ArrayList<>();
    int[] idx = _list.getSelectedIndices();
    for (int i : idx)
    {
      items.add(model().get(i));
    }
    for (int k = idx.length - 1; k >= 0; k--)
    {
      model().remove(idx[k]);
    }
    return items;
  }

  /** Takes every item out of the list. */
  List<Object> takeAll()
  {
    List<Object> items = new ArrayList<>();
    for (int i = 0; i < model().size(); i++)
    {
      items.add(model().get(i));
    }
    model().clear();
    return items;
  }

  void addItems(List<Object> items)
  {
    int first = model().size();
    for (Object o : items)
    {
      model().addElement(o);
    }
    if (!items.isEmpty())
    {
      _list.setSelectionInterval(first, model().size() - 1);
    }
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    _list.setEnabled(enabled);
  }
}
