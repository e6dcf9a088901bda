// Stand-in for the IDE host API (not rebuilt here): the main window: menu bar, the dockable windows in a tab group at
// the side and the editors in the editor area beside it, the status bar; it tells its active-view listeners when the
// active view changes (the one selected, focused or clicked) and titles itself after it.
package oracle.ide;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import oracle.ide.editor.Editor;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;
import oracle.ideimpl.controls.dockLayout.DockLayoutPanel;

public class IdeMainWindow extends JFrame
{
  private final String _mainTitle;
  /** The tab group of the dockable windows (every view but the editors) and that of the editor area. */
  private final Group _docked = new Group();
  private final Group _editors = new Group();
  private final List<ActiveViewListener> _listeners = new CopyOnWriteArrayList<ActiveViewListener>();
  private View _active;
  private TitleProvider _titleProvider;
  private boolean _changing;

  public IdeMainWindow(String mainTitle)
  {
    super(mainTitle);
    _mainTitle = mainTitle;
    // each tab group sits in a dock layout panel, the dockable windows left of the editor area
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _docked.panel(), _editors.panel());
    split.setDividerLocation(320);
    getContentPane().add(split, BorderLayout.CENTER);
    // the view that owns the focused or clicked component becomes the active one
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
      e -> follow((Component) e.getNewValue()));
    Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
      if (e.getID() == MouseEvent.MOUSE_PRESSED)
        follow((Component) e.getSource());
    }, AWTEvent.MOUSE_EVENT_MASK);
  }

  public String getMainTitle()
  {
    return _mainTitle;
  }

  public void setTitleProvider(TitleProvider provider)
  {
    _titleProvider = provider;
    updateTitle();
  }

  public void addActiveViewListener(ActiveViewListener listener)
  {
    _listeners.add(listener);
  }

  public void removeActiveViewListener(ActiveViewListener listener)
  {
    _listeners.remove(listener);
  }

  public View getLastActiveView()
  {
    return _active;
  }

  /** The views in the tabs of the dockable windows, then those of the editor area. */
  public List<View> getVisibleViews()
  {
    List<View> views = new ArrayList<View>(_docked._views);
    views.addAll(_editors._views);
    return views;
  }

  /**
   * Shows the view in a tab of its own (an editor in the editor area, any other view among the dockable windows), or in
   * the tab that already shows its component (or selects its tab, titled anew); it becomes the active view.
   */
  public void showView(View view)
  {
    Group g = view instanceof Editor ? _editors : _docked;
    int i = g._views.indexOf(view);
    _changing = true;
    try
    {
      if (i < 0)
      {
        Component gui = view.getShownComponent();
        if (gui == null)
        {
          return;
        }
        i = g.indexOfComponent(gui);
        if (i >= 0)
        {
          // the tab shows another view of the same component (an editor of the same node): this one takes its place
          g._views.set(i, view);
        }
        else
        {
          g._views.add(view);
          g.addTab(view.getTabName(), view.getTabIcon(), gui);
          i = g._views.size() - 1;
        }
      }
      g.setTitleAt(i, view.getTabName());
      g.setSelectedIndex(i);
    }
    finally
    {
      _changing = false;
    }
    setActiveView(view);
  }

  /** Takes the view's tab away; when it was active, its group's selected view (else the other group's) is active. */
  public void closeView(View view)
  {
    Group g = _editors._views.contains(view) ? _editors : _docked;
    int i = g._views.indexOf(view);
    if (i >= 0)
    {
      g._views.remove(i);
      _changing = true;
      try
      {
        g.removeTabAt(i);
      }
      finally
      {
        _changing = false;
      }
      view.fireViewEvent(3);
      if (view == _active)
      {
        View next = g.selected();
        setActiveView(next != null ? next : (g == _editors ? _docked : _editors).selected());
      }
    }
  }

  /** Makes the view of the tab group holding the component active: the group shows only its selected view. */
  private void follow(Component c)
  {
    for (Group g : new Group[] { _docked, _editors })
    {
      if (c != null && g.selected() != null && SwingUtilities.isDescendingFrom(c, g))
      {
        setActiveView(g.selected());
      }
    }
  }

  private void setActiveView(View view)
  {
    View old = _active;
    if (old == view)
    {
      return;
    }
    _active = view;
    if (old != null)
    {
      old.fireViewEvent(2);
    }
    if (view != null)
    {
      view.fireViewEvent(1);
    }
    ActiveViewEvent event = new ActiveViewEvent(this, old, view);
    for (ActiveViewListener l : _listeners)
    {
      l.activeViewChanged(event);
    }
    updateTitle();
  }

  private void updateTitle()
  {
    setTitle(_titleProvider != null && _active != null ? _titleProvider.getTitle(_active) : _mainTitle);
  }

  /** A tab group of views, one tab a view; the user's choice of a tab makes its view active. */
  private final class Group extends JTabbedPane
  {
    private final List<View> _views = new ArrayList<View>();

    Group()
    {
      addChangeListener(e -> {
        if (!_changing && selected() != null)
          setActiveView(selected());
      });
    }

    View selected()
    {
      int i = getSelectedIndex();
      return i >= 0 && i < _views.size() ? _views.get(i) : null;
    }

    DockLayoutPanel panel()
    {
      DockLayoutPanel p = new DockLayoutPanel();
      p.add(this, BorderLayout.CENTER);
      return p;
    }
  }
}
