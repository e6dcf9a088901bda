// Stand-in for the maker's EWT widget library (not rebuilt here): a shuttle side whose items can be moved up and down.
package oracle.bali.ewt.shuttle;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;

public class ReorderableListPicker extends ListPicker
{
  private Shuttle _shuttle;
  private final JButton _up = new JButton("\u25B2");
  private final JButton _down = new JButton("\u25BC");

  public ReorderableListPicker(JList list)
  {
    super(list);
    JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 4));
    buttons.add(_up);
    buttons.add(_down);
    JPanel east = new JPanel(new BorderLayout());
    east.add(buttons, BorderLayout.NORTH);
    add(east, BorderLayout.EAST);
    _up.addActionListener(e -> move(-1));
    _down.addActionListener(e -> move(1));
  }

  void setShuttle(Shuttle shuttle)
  {
    _shuttle = shuttle;
  }

  private void move(int delta)
  {
    int[] idx = getList().getSelectedIndices();
    if (idx.length == 0 || (delta < 0 && idx[0] == 0) || (delta > 0 && idx[idx.length - 1] == model().size() - 1))
    {
      return;
    }
    java.util.List<Object> moved = new java.util.ArrayList<>();
    if (delta < 0)
    {
      for (int i : idx)
      {
        Object o = model().remove(i);
        model().add(i - 1, o);
        moved.add(o);
      }
    }
    else
    {
      for (int k = idx.length - 1; k >= 0; k--)
      {
        Object o = model().remove(idx[k]);
        model().add(idx[k] + 1, o);
        moved.add(0, o);
      }
    }
    int[] sel = new int[idx.length];
    for (int k = 0; k < idx.length; k++)
    {
      sel[k] = idx[k] + delta;
    }
    getList().setSelectedIndices(sel);
    if (_shuttle != null)
    {
      _shuttle.fireReordered(moved);
    }
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    _up.setEnabled(enabled);
    _down.setEnabled(enabled);
  }
}
