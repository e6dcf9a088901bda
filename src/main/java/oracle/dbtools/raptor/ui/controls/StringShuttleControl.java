package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.bali.ewt.shuttle.ShuttleEvent;
import oracle.bali.ewt.shuttle.ShuttleListener;
import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * Moves strings between two lists: those offered (left) and those chosen (right). Its value has
 * the chosen strings joined by commas, and the lists "added" (chosen since the lists were set)
 * and "removed" (chosen then and taken back since).
 */
public class StringShuttleControl extends ActionControl
{
  public static final String ADDED = "added";
  public static final String REMOVED = "removed";

  private final DefaultListModel<Object> _available = new DefaultListModel<Object>();
  private final DefaultListModel<Object> _chosen = new DefaultListModel<Object>();
  private final Shuttle _shuttle = new Shuttle();
  private final List<String> _initiallyChosen = new ArrayList<String>();

  /**
   * @param available the strings offered, or null
   * @param chosen the strings chosen already, or null
   */
  public StringShuttleControl(String name, String prompt, List<String> available, List<String> chosen)
  {
    super(name, prompt, true);
    JList<Object> from = new JList<Object>(_available);
    JList<Object> to = new JList<Object>(_chosen);
    from.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    to.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    _shuttle.setFromPicker(new ListPicker(from));
    _shuttle.setToPicker(new ListPicker(to));
    _shuttle.setName(name);
    _shuttle.addShuttleListener(new ShuttleListener()
    {
      public void shuttleItemsMoved(ShuttleEvent e)
      {
        firePropertyChangeListeners();
      }

      public void shuttleItemsRemoved(ShuttleEvent e)
      {
        firePropertyChangeListeners();
      }

      public void shuttleItemsReordered(ShuttleEvent e)
      {
        firePropertyChangeListeners();
      }
    });
    setLists(available, chosen);
  }

  /**
   * Replaces both lists; what is chosen now is what "added" and "removed" are counted from.
   */
  public void setLists(List<String> available, List<String> chosen)
  {
    _available.clear();
    _chosen.clear();
    _initiallyChosen.clear();
    if (available != null)
    {
      for (String s : available)
      {
        _available.addElement(s);
      }
    }
    if (chosen != null)
    {
      for (String s : chosen)
      {
        _chosen.addElement(s);
        _initiallyChosen.add(s);
      }
    }
    firePropertyChangeListeners();
  }

  private List<String> chosen()
  {
    List<String> list = new ArrayList<String>();
    for (int i = 0; i < _chosen.size(); i++)
    {
      list.add(String.valueOf(_chosen.get(i)));
    }
    return list;
  }

  public Value getValue()
  {
    Value v = new Value();
    List<String> chosen = chosen();
    v.set(String.join(",", chosen));
    List<String> added = new ArrayList<String>(chosen);
    added.removeAll(_initiallyChosen);
    List<String> removed = new ArrayList<String>(_initiallyChosen);
    removed.removeAll(chosen);
    v.addList(ADDED, added);
    v.addList(REMOVED, removed);
    return v;
  }

  public Component getUI()
  {
    return _shuttle;
  }

  public void setEditable(boolean editable)
  {
    _shuttle.setEnabled(editable);
  }
}
