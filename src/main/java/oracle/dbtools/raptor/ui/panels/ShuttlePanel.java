package oracle.dbtools.raptor.ui.panels;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.Shuttle;

/**
 * Picks some names out of a list: the names available on the left, those chosen on the right,
 * with the buttons between that move them across.
 */
public class ShuttlePanel
{
  private final DefaultListModel<Object> _available = new DefaultListModel<Object>();
  private final DefaultListModel<Object> _selected = new DefaultListModel<Object>();
  private final Shuttle _shuttle = new Shuttle();

  /**
   * @param available the names offered (null for none)
   * @param selected the names chosen already (null for none)
   */
  public ShuttlePanel(List<String> available, List<String> selected)
  {
    if (available != null)
    {
      for (String name : available)
      {
        if (selected == null || !selected.contains(name))
        {
          _available.addElement(name);
        }
      }
    }
    if (selected != null)
    {
      for (String name : selected)
      {
        _selected.addElement(name);
      }
    }
    JList<Object> from = new JList<Object>(_available);
    JList<Object> to = new JList<Object>(_selected);
    from.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    to.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    _shuttle.setFromPicker(new ListPicker(from));
    _shuttle.setToPicker(new ListPicker(to));
  }

  /**
   * @return the component to show
   */
  public JComponent getPanel()
  {
    return _shuttle;
  }

  /**
   * @return the names chosen, in the order shown
   */
  public List<String> getSelected()
  {
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < _selected.size(); i++)
    {
      names.add(String.valueOf(_selected.get(i)));
    }
    return names;
  }
}
