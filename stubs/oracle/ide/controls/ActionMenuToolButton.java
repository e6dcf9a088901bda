// Stand-in for the IDE host API (not rebuilt here): a toolbar button for an action with a drop-down menu of more actions.
package oracle.ide.controls;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public class ActionMenuToolButton extends ToolButton
{
  private final JPopupMenu _menu = new JPopupMenu();

  public ActionMenuToolButton(Action action)
  {
    super(action);
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        if (_menu.getComponentCount() > 0 && (e.isPopupTrigger() || e.getX() > getWidth() - 10))
          _menu.show(ActionMenuToolButton.this, 0, getHeight());
      }
    });
  }

  /** The actions of the drop-down menu. */
  public void setMenuActions(Action[] actions)
  {
    _menu.removeAll();
    for (Action a : actions)
      _menu.add(a);
  }
}
