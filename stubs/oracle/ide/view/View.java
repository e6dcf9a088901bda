// Stand-in for the IDE host API (not rebuilt here): a view shown in the main window (editors and dockable windows).
package oracle.ide.view;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.util.PropertyAccess;

public abstract class View
{
  private final List<ViewListener> _viewListeners = new ArrayList<ViewListener>();
  private final List<ViewSelectionListener> _selectionListeners = new ArrayList<ViewSelectionListener>();
  private String _id;
  private JFrame _frame;
  private View _owner;

  protected View()
  {
  }

  protected View(String id)
  {
    _id = id;
  }

  public String getId()
  {
    return _id != null ? _id : getClass().getName();
  }

  public void setId(String id)
  {
    _id = id;
  }

  public Component getGUI()
  {
    return null;
  }

  /** A context of this view carrying its selection; a selected node is the context's node. */
  public Context getContext()
  {
    Context c = Context.newIdeContext(this);
    Element[] selection = getSelection();
    if (selection.length > 0)
    {
      c.setSelection(selection);
      if (selection[0] instanceof Node)
      {
        c.setNode((Node) selection[0]);
      }
    }
    return c;
  }

  public Context getContext(EventObject event)
  {
    Context c = getContext();
    c.setEvent(event);
    return c;
  }

  public ContextMenu getContextMenu()
  {
    return null;
  }

  public Controller getController()
  {
    return null;
  }

  public Toolbar getToolbar()
  {
    return null;
  }

  public String getTitleName()
  {
    return getClass().getSimpleName();
  }

  /** The label of the view's tab: its title unless the view says more. */
  public String getTabName()
  {
    return getTitleName();
  }

  public javax.swing.Icon getTabIcon()
  {
    return null;
  }

  /** The selected elements of the view. */
  public Element[] getSelection()
  {
    Element[] sel = getSelectionFromUI();
    return sel != null ? sel : new Element[0];
  }

  /** The selection as the view's GUI holds it (none by default). */
  protected Element[] getSelectionFromUI()
  {
    return new Element[0];
  }

  /** What the main window shows for this view; editors add their fixed top margin. */
  public Component getShownComponent()
  {
    return getGUI();
  }

  public Component getDefaultFocusComponent()
  {
    return getGUI();
  }

  public void addViewListener(ViewListener l)
  {
    _viewListeners.add(l);
  }

  public void removeViewListener(ViewListener l)
  {
    _viewListeners.remove(l);
  }

  public void addViewSelectionListener(ViewSelectionListener l)
  {
    _selectionListeners.add(l);
  }

  public void removeViewSelectionListener(ViewSelectionListener l)
  {
    _selectionListeners.remove(l);
  }

  protected void fireViewSelectionChanged(ViewSelectionEvent event)
  {
    for (ViewSelectionListener l : new ArrayList<ViewSelectionListener>(_selectionListeners))
    {
      l.viewSelectionChanged(event);
    }
  }

  /** Tells the view listeners that this view became active (1), inactive (2) or closed (3). */
  public void fireViewEvent(int kind)
  {
    ViewEvent event = new ViewEvent(this);
    for (ViewListener l : new ArrayList<ViewListener>(_viewListeners))
    {
      if (kind == 1)
        l.viewActivated(event);
      else if (kind == 2)
        l.viewDeactivated(event);
      else
        l.viewClosed(event);
    }
  }

  /**
   * Shows the view in a tab of the main window, or (no main window) in a frame of its own.
   */
  public void show()
  {
    IdeMainWindow mw = Ide.getMainWindow();
    if (mw != null)
    {
      mw.showView(this);
      return;
    }
    Component gui = getShownComponent();
    if (gui == null || java.awt.GraphicsEnvironment.isHeadless())
      return;
    if (_frame == null)
    {
      _frame = new JFrame(getTitleName());
      _frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      _frame.getContentPane().add(gui);
      _frame.setSize(800, 600);
      fireViewEvent(1);
    }
    _frame.setVisible(true);
    _frame.toFront();
  }

  /** Takes the view off the screen (the way show put it there); its view listeners hear it closed. */
  public void hide()
  {
    IdeMainWindow mw = Ide.getMainWindow();
    if (mw != null && _frame == null)
    {
      mw.closeView(this);
      return;
    }
    if (_frame != null)
    {
      _frame.dispose();
      _frame = null;
      fireViewEvent(3);
    }
  }

  /** Asks the toolbar's actions to update their state for the active view. */
  public static void updateToolbarActions(final Toolbar toolbar)
  {
    if (toolbar != null)
    {
      SwingUtilities.invokeLater(() -> toolbar.updateActions(Context.newIdeContext()));
    }
  }

  /** The view this one is part of (e.g. the window that holds a tree view). */
  public void setOwner(View owner)
  {
    _owner = owner;
  }

  public View owner()
  {
    return _owner;
  }

  /** Brings what the view keeps of its selection up to date (the stand-in keeps none); its listeners are not told. */
  public void updateSelection()
  {
  }

  /** Tells the selection listeners, later on the event thread, that the selection changed. */
  public void scheduleUpdateSelection()
  {
    SwingUtilities.invokeLater(() -> fireViewSelectionChanged(new ViewSelectionEvent(this)));
  }

  /** Asks the actions of the view's toolbar to update their state. */
  public void updateVisibleActions()
  {
    Toolbar tb = getToolbar();
    if (tb != null)
      tb.updateActions(getContext());
  }

  public HelpInfo getHelpInfo()
  {
    return null;
  }

  /** Restores the view's layout (nothing of it is kept here). */
  public void loadLayout(PropertyAccess props)
  {
  }

  /** Keeps the view's layout (nothing of it is kept here). */
  public void saveLayout(PropertyAccess props)
  {
  }
}
