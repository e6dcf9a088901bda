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
        if (e.isPopupTrigger() && _menu.getComponentCount() > 0)
          _menu.show(ActionMenuToolButton.this, 0, getHeight());
      }
    });
  }

  public JPopupMenu getPopupMenu()
  {
    return _menu;
  }
}
