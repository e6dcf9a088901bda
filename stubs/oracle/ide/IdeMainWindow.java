// Stand-in for the IDE host API (not rebuilt here): the main window: menu bar, the views in tabs, the status bar;
// it tells its active-view listeners when the selected view changes and titles itself after it.
package oracle.ide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;

public class IdeMainWindow extends JFrame
{
  private final String _mainTitle;
  private final JTabbedPane _tabs = new JTabbedPane();
  private final List<View> _views = new ArrayList<View>();
  private final List<ActiveViewListener> _listeners = new CopyOnWriteArrayList<ActiveViewListener>();
  private View _active;
  private TitleProvider _titleProvider;

  public IdeMainWindow(String mainTitle)
  {
    super(mainTitle);
    _mainTitle = mainTitle;
    // the views share one tab group, as the host docks editors in a tab group panel
    oracle.ideimpl.controls.dockLayout.DockLayoutPanel group = new oracle.ideimpl.controls.dockLayout.DockLayoutPanel();
    group.add(_tabs, BorderLayout.CENTER);
    getContentPane().add(group, BorderLayout.CENTER);
    _tabs.addChangeListener(e -> {
      int i = _tabs.getSelectedIndex();
      setActiveView(i >= 0 && i < _views.size() ? _views.get(i) : null);
    });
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

  public List<View> getVisibleViews()
  {
    return new ArrayList<View>(_views);
  }

  /** Shows the view in a tab of its own, or in the tab that already shows its component (or selects its tab, titled anew). */
  public void showView(View view)
  {
    int i = _views.indexOf(view);
    if (i < 0)
    {
      Component gui = view.getShownComponent();
      if (gui == null)
      {
        return;
      }
      i = _tabs.indexOfComponent(gui);
      if (i >= 0)
      {
        // the tab shows another view of the same component (an editor of the same node): this one takes its place
        _views.set(i, view);
      }
      else
      {
        _views.add(view);
        _tabs.addTab(view.getTabName(), view.getTabIcon(), gui);
        i = _views.size() - 1;
      }
    }
    _tabs.setTitleAt(i, view.getTabName());
    _tabs.setSelectedIndex(i);
    setActiveView(view);
  }

  /** Takes the view's tab away. */
  public void closeView(View view)
  {
    int i = _views.indexOf(view);
    if (i >= 0)
    {
      _views.remove(i);
      _tabs.removeTabAt(i);
      view.fireViewEvent(3);
      if (view == _active)
      {
        i = _tabs.getSelectedIndex();
        setActiveView(i >= 0 ? _views.get(i) : null);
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
}
