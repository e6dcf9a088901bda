// Stand-in for the IDE host (not rebuilt here): after a click or a key, the actions of the view that owns the event's
// component are updated (e.g. a grid's Delete Selected Rows once a row is selected); the launcher installs it.
package oracle.ide.controller;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import oracle.ide.Ide;
import oracle.ide.editor.EditorManager;
import oracle.ide.view.View;

public final class InputActionUpdater implements AWTEventListener
{
  private InputActionUpdater()
  {
  }

  public static void install()
  {
    Toolkit.getDefaultToolkit().addAWTEventListener(new InputActionUpdater(), AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
  }

  public void eventDispatched(AWTEvent e)
  {
    if ((e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == KeyEvent.KEY_RELEASED) && e.getSource() instanceof Component)
    {
      View view = owner((Component) e.getSource());
      if (view != null)
      {
        SwingUtilities.invokeLater(view::updateVisibleActions);
      }
    }
  }

  /** The innermost view shown in the main window or open in an editor whose GUI holds the component. */
  private static View owner(Component c)
  {
    List<View> views = new ArrayList<View>(Ide.getMainWindow().getVisibleViews());
    views.addAll(EditorManager.getEditorManager().getAllEditors());
    View owner = null;
    Component ownerGui = null;
    for (View v : views)
    {
      Component gui = v.getGUI();
      if (gui != null && SwingUtilities.isDescendingFrom(c, gui) && (ownerGui == null || SwingUtilities.isDescendingFrom(gui, ownerGui)))
      {
        owner = v;
        ownerGui = gui;
      }
    }
    return owner;
  }
}
