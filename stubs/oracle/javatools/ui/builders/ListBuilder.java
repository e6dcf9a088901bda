// Stand-in for the IDE host API (not rebuilt here): builds a list component, optionally with a check box per item.
package oracle.javatools.ui.builders;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import oracle.javatools.util.ListenableCollection;

public class ListBuilder
{
  /** What build gives. */
  public interface Built
  {
    JComponent getGUI();
  }

  private List<Object> _items = new ArrayList<Object>();
  private boolean _rollover;
  private CheckedItems<Object> _checked;

  public void setModel(Collection<?> items)
  {
    _items = new ArrayList<Object>(items);
  }

  public void setRollover(boolean rollover)
  {
    _rollover = rollover;
  }

  /** Makes the items checkable; the returned collection holds the checked ones (starting with initial). */
  @SuppressWarnings("unchecked")
  public <T> ListenableCollection<T> setCheckable(Collection<T> initial)
  {
    _checked = new CheckedItems<Object>();
    _checked.addAll(initial);
    return (ListenableCollection<T>) (ListenableCollection<?>) _checked;
  }

  public Built build()
  {
    final JList<Object> list = new JList<Object>(_items.toArray());
    if (_checked != null)
    {
      final JCheckBox box = new JCheckBox();
      list.setCellRenderer(new ListCellRenderer<Object>()
      {
        public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus)
        {
          box.setText(String.valueOf(value));
          box.setSelected(_checked.contains(value));
          box.setBackground(selected ? l.getSelectionBackground() : l.getBackground());
          return box;
        }
      });
      list.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          int i = list.locationToIndex(e.getPoint());
          if (i >= 0)
          {
            Object item = list.getModel().getElementAt(i);
            if (!_checked.remove(item))
            {
              _checked.add(item);
            }
            list.repaint();
          }
        }
      });
    }
    final JScrollPane pane = new JScrollPane(list);
    return () -> pane;
  }

  private static final class CheckedItems<E> extends CopyOnWriteArraySet<E> implements ListenableCollection<E>
  {
  }
}
