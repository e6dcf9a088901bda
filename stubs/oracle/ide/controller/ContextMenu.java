// Stand-in for the IDE host API (not rebuilt here): a popup menu that its listeners fill for a Context
// each time it shows; its items run their actions with that Context.
package oracle.ide.controller;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.ide.Context;
import oracle.ide.model.Element;
import oracle.ide.util.MnemonicSolver;
import oracle.javatools.util.Pair;

public class ContextMenu extends MenuManager
{
  private static final String MENU = "oracle.ide.controller.ContextMenu";

  private final JPopupMenu _popup = new JPopupMenu();
  private final List<ContextMenuListener> _listeners = new CopyOnWriteArrayList<ContextMenuListener>();
  private final List<MenuFilter> _filters = new CopyOnWriteArrayList<MenuFilter>();
  private final ContextMenuListenerSupport _support;
  private final MnemonicSolver _solver;
  private Context _context;
  private List<ContextMenuListener> _shown = new ArrayList<ContextMenuListener>();

  public ContextMenu()
  {
    this(new MnemonicSolver(), null);
  }

  public ContextMenu(MnemonicSolver solver, ContextMenuListenerSupport support)
  {
    _support = support;
    _solver = solver;
    _popup.putClientProperty(MENU, this);
    _popup.addPopupMenuListener(new PopupMenuListener()
    {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
        for (ContextMenuListener l : _shown)
        {
          l.menuWillHide(ContextMenu.this);
        }
      }

      public void popupMenuCanceled(PopupMenuEvent e)
      {
      }
    });
  }

  /** The context of the context menu that holds the component, or null. */
  public static Context contextOf(Object source)
  {
    Component c = source instanceof Component ? (Component) source : null;
    while (c != null)
    {
      if (c instanceof JComponent && ((JComponent) c).getClientProperty(MENU) instanceof ContextMenu)
      {
        return ((ContextMenu) ((JComponent) c).getClientProperty(MENU)).getContext();
      }
      c = c instanceof JPopupMenu ? ((JPopupMenu) c).getInvoker() : c.getParent();
    }
    return null;
  }

  public Context getContext()
  {
    return _context;
  }

  public JPopupMenu getGUI(boolean create)
  {
    return _popup;
  }

  public void addContextMenuListener(ContextMenuListener listener)
  {
    if (listener != null && !_listeners.contains(listener))
    {
      _listeners.add(listener);
    }
  }

  public void removeContextMenuListener(ContextMenuListener listener)
  {
    _listeners.remove(listener);
  }

  public void addMenuFilter(MenuFilter filter)
  {
    if (!_filters.contains(filter))
    {
      _filters.add(filter);
    }
  }

  public void removeMenuFilter(MenuFilter filter)
  {
    _filters.remove(filter);
  }

  @Override
  public void add(Component item, float section)
  {
    if (item instanceof JComponent)
    {
      ((JComponent) item).putClientProperty(SECTION, section);
    }
    _popup.add(item);
  }

  public void removeAll()
  {
    _popup.removeAll();
  }

  /** Empties the menu, lets each listener that applies to the context fill it, filters, updates the actions and sorts. */
  public void prepareShow(Context context)
  {
    _context = context;
    _popup.removeAll();
    _shown = listenersFor(context);
    for (ContextMenuListener l : _shown)
    {
      l.menuWillShow(this);
    }
    for (Component c : _popup.getComponents())
    {
      for (MenuFilter f : _filters)
      {
        if (!f.accept(c))
        {
          _popup.remove(c);
          break;
        }
      }
    }
    for (Component c : _popup.getComponents())
    {
      Action a = c instanceof AbstractButton ? ((AbstractButton) c).getAction() : null;
      if (a instanceof IdeAction)
      {
        ((IdeAction) a).updateAction(context);
      }
    }
    sortContainer(_popup);
    if (_solver != null)
    {
      _solver.solve(_popup);
    }
  }

  /** Prepares the menu and shows it where the context's mouse event happened. */
  public void show(Context context)
  {
    prepareShow(context);
    if (_popup.getComponentCount() == 0 || !(context.getEvent() instanceof MouseEvent))
    {
      return;
    }
    MouseEvent e = (MouseEvent) context.getEvent();
    if (e.getComponent() != null && e.getComponent().isShowing())
    {
      _popup.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  /** The first listener that handles the double click wins. */
  public boolean handleDefaultAction(Context context)
  {
    for (ContextMenuListener l : listenersFor(context))
    {
      if (l.handleDefaultAction(context))
      {
        return true;
      }
    }
    return false;
  }

  private List<ContextMenuListener> listenersFor(Context context)
  {
    List<ContextMenuListener> all = new ArrayList<ContextMenuListener>(_listeners);
    if (_support != null)
    {
      Element element = context != null ? context.getElement() : null;
      for (Pair<Class, ContextMenuListener> p : _support.getContextMenuListeners())
      {
        Class type = p.first;
        if (p.second != null && (type == null || type.isInstance(element)) && !all.contains(p.second))
        {
          all.add(p.second);
        }
      }
    }
    return all;
  }
}
