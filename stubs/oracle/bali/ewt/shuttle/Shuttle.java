// Stand-in for the maker's EWT widget library (not rebuilt here): moves items between a "from" list and a "to" list.
package oracle.bali.ewt.shuttle;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class Shuttle extends JPanel
{
  public static final String FROM_HEADER = "FromHeader";
  public static final String TO_HEADER = "ToHeader";

  public static final int MOVE = 1;
  public static final int MOVE_ALL = 2;
  public static final int REMOVE = 4;
  public static final int REMOVE_ALL = 8;
  public static final int ALL_BUTTONS = MOVE | MOVE_ALL | REMOVE | REMOVE_ALL;

  private final List<ShuttleListener> _listeners = new ArrayList<>();
  private final JButton _move = new JButton(">");
  private final JButton _moveAll = new JButton(">>");
  private final JButton _remove = new JButton("<");
  private final JButton _removeAll = new JButton("<<");
  private final JPanel _buttons = new JPanel(new GridLayout(0, 1, 0, 4));
  private Component _fromHeader;
  private Component _toHeader;
  private ListPicker _from;
  private ListPicker _to;
  private int _buttonsShown = ALL_BUTTONS;
  private boolean _laying;

  public Shuttle()
  {
    super(new GridBagLayout());
    _move.addActionListener(e -> moved(_from.takeSelected()));
    _moveAll.addActionListener(e -> moved(_from.takeAll()));
    _remove.addActionListener(e -> removed(_to.takeSelected()));
    _removeAll.addActionListener(e -> removed(_to.takeAll()));
    layOut();
  }

  public void setFromPicker(ListPicker picker)
  {
    _from = picker;
    layOut();
  }


  public void setToPicker(ListPicker picker)
  {
    _to = picker;
    if (picker instanceof ReorderableListPicker)
    {
      ((ReorderableListPicker) picker).setShuttle(this);
    }
    layOut();
  }


  /** Which of MOVE, MOVE_ALL, REMOVE and REMOVE_ALL are shown; 0 shows none. */
  public void setButtonsShown(int buttons)
  {
    _buttonsShown = buttons;
    layOut();
  }

  public void addShuttleListener(ShuttleListener l)
  {
    _listeners.add(l);
  }


  @Override
  protected void addImpl(Component comp, Object constraints, int index)
  {
    if (!_laying && FROM_HEADER.equals(constraints))
    {
      _fromHeader = comp;
      layOut();
    }
    else if (!_laying && TO_HEADER.equals(constraints))
    {
      _toHeader = comp;
      layOut();
    }
    else
    {
      super.addImpl(comp, constraints, index);
    }
  }

  private void layOut()
  {
    _laying = true;
    try
    {
      removeAll();
      _buttons.removeAll();
      JButton[] all = { _move, _moveAll, _remove, _removeAll };
      int[] bits = { MOVE, MOVE_ALL, REMOVE, REMOVE_ALL };
      for (int i = 0; i < all.length; i++)
      {
        if ((_buttonsShown & bits[i]) != 0 && _from != null)
        {
          _buttons.add(all[i]);
        }
      }
      Insets in = new Insets(2, 2, 2, 2);
      if (_fromHeader != null)
      {
        add(_fromHeader, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
      }
      if (_toHeader != null)
      {
        add(_toHeader, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
      }
      if (_from != null)
      {
        add(_from, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, in, 0, 0));
      }
      add(_buttons, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, in, 0, 0));
      if (_to != null)
      {
        add(_to, new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, in, 0, 0));
      }
      revalidate();
      repaint();
    }
    finally
    {
      _laying = false;
    }
  }

  private void moved(List<Object> items)
  {
    if (items.isEmpty())
    {
      return;
    }
    _to.addItems(items);
    ShuttleEvent ev = new ShuttleEvent(this, items);
    for (ShuttleListener l : new ArrayList<>(_listeners))
    {
      l.shuttleItemsMoved(ev);
    }
  }

  private void removed(List<Object> items)
  {
    if (items.isEmpty())
    {
      return;
    }
    if (_from != null)
    {
      _from.addItems(items);
    }
    ShuttleEvent ev = new ShuttleEvent(this, items);
    for (ShuttleListener l : new ArrayList<>(_listeners))
    {
      l.shuttleItemsRemoved(ev);
    }
  }

  void fireReordered(List<Object> items)
  {
    ShuttleEvent ev = new ShuttleEvent(this, items);
    for (ShuttleListener l : new ArrayList<>(_listeners))
    {
      l.shuttleItemsReordered(ev);
    }
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    for (Component c : new Component[] { _from, _to, _move, _moveAll, _remove, _removeAll })
    {
      if (c != null)
      {
        c.setEnabled(enabled);
      }
    }
  }
}
