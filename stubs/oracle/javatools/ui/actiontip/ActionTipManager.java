// Stand-in for the IDE host API (not rebuilt here): shows action tips: one at a time, near the place the task
// names, until the mouse leaves it or the user clicks elsewhere.
package oracle.javatools.ui.actiontip;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class ActionTipManager
{
  public enum TaskResult
  {
    DONE, CANCELLED
  }

  private static final ActionTipManager s_instance = new ActionTipManager();

  private Popup _popup;
  private ActionTipTask _task;

  public static ActionTipManager getActionTipManager()
  {
    return s_instance;
  }

  public void submitTipTask(ActionTipTask task)
  {
    close(TaskResult.CANCELLED);
    JComponent parent = task.getParentComponent();
    if (parent == null || !parent.isShowing())
    {
      return;
    }
    Rectangle r = task.getLocation();
    Point p = parent.getLocationOnScreen();
    _task = task;
    _popup = PopupFactory.getSharedInstance().getPopup(parent, task.getActionTipContent(),
                                                       p.x + (r == null ? 0 : r.x + r.width),
                                                       p.y + (r == null ? 0 : r.y));
    _popup.show();
    parent.addMouseListener(new java.awt.event.MouseAdapter()
    {
      @Override
      public void mouseExited(java.awt.event.MouseEvent e)
      {
        parent.removeMouseListener(this);
        close(TaskResult.CANCELLED);
      }
    });
  }

  void close(TaskResult result)
  {
    if (_popup != null)
    {
      _popup.hide();
      _popup = null;
      ActionTipTask task = _task;
      _task = null;
      task.actionTipResult(result);
    }
  }
}
