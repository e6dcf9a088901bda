// Stand-in for the IDE host API (not rebuilt here): a list whose items have check boxes; a click on the box or the space key flips it.
package oracle.ide.controls.checkboxlist;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import oracle.ide.util.TriStateBoolean;

public class CheckBoxList extends JList<Object>
{
  private final JCheckBox _box = new JCheckBox();

  public CheckBoxList(CheckBoxListModel model)
  {
    super(model);
    final DefaultListCellRenderer labels = new DefaultListCellRenderer();
    final JPanel cell = new JPanel(new BorderLayout());
    _box.setOpaque(false);
    setCellRenderer((list, value, index, selected, focus) -> {
      JLabel label = (JLabel) labels.getListCellRendererComponent(list, value, index, selected, focus);
      if (!(value instanceof CheckBoxListCellData))
        return label;
      CheckBoxListCellData d = (CheckBoxListCellData) value;
      label.setIcon(d.getIcon());
      label.setEnabled(d.isEnabled());
      cell.removeAll();
      cell.setBackground(label.getBackground());
      if (d.isCheckBoxVisible())
      {
        _box.setSelected(d.isSelected());
        _box.setEnabled(d.isEnabled());
        cell.add(_box, BorderLayout.WEST);
      }
      cell.add(label, BorderLayout.CENTER);
      return cell;
    });
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        int i = locationToIndex(e.getPoint());
        if (i >= 0 && getCellBounds(i, i).contains(e.getPoint()) && e.getX() - getCellBounds(i, i).x < _box.getPreferredSize().width)
          flip(i);
      }
    });
    addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectedIndex() >= 0)
          flip(getSelectedIndex());
      }
    });
  }

  private void flip(int index)
  {
    CheckBoxListCellData d = (CheckBoxListCellData) getModel().getElementAt(index);
    if (d.isEnabled() && d.isCheckBoxVisible())
    {
      d.setCheckBoxState(d.isSelected() ? TriStateBoolean.FALSE : TriStateBoolean.TRUE);
      repaint();
    }
  }
}
