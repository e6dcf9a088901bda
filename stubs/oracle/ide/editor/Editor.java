// Stand-in for the IDE host API (not rebuilt here): an editor: a view of one document, opened by the EditorManager.
package oracle.ide.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import oracle.ide.Context;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.view.View;

public abstract class Editor extends View implements Observer
{
  /** The context the editor shows. */
  protected Context _context;
  private boolean _open;
  private boolean _shown;
  private EditorAddin _addin;
  private final java.util.Map<String, Object> _attributes = new java.util.HashMap<String, Object>();
  private final java.beans.PropertyChangeSupport _changes = new java.beans.PropertyChangeSupport(this);
  private Component _display;
  private JScrollPane _scroller;
  /** The tab strip of the node's editors this editor is shown in, if any. */
  EditorManager.Tabs _tabs;

  protected Editor()
  {
  }

  public Context getContext()
  {
    return _context;
  }

  /** Keeps a copy of the context with this editor as its view. */
  public void setContext(Context context)
  {
    _context = context != null ? new Context(context) : null;
    if (_context != null)
      _context.setView(this);
  }

  /** Builds the editor's content; called once, after setContext. */
  public void open()
  {
    _open = true;
  }

  public boolean isOpen()
  {
    return _open;
  }

  /** Releases the editor; the EditorManager takes it off the screen. */
  public void close()
  {
    _open = false;
  }

  /** Makes this editor the current one. */
  public void activate()
  {
    EditorManager.getEditorManager().activateEditor(this);
  }

  public void editorShown()
  {
    _shown = true;
  }

  public void editorHidden()
  {
    _shown = false;
  }

  /** Whether the editor is on the screen. */
  public boolean isShown()
  {
    return _shown;
  }

  /** The addin whose editor class this is, when the EditorManager opened it through one. */
  public EditorAddin getEditorAddin()
  {
    return _addin;
  }

  void setEditorAddin(EditorAddin addin)
  {
    _addin = addin;
  }

  /** The editor's name for menus and titles: its class's simple name unless a subclass says more. */
  public String getDisplayName()
  {
    return getClass().getSimpleName();
  }

  public void editorActivated()
  {
  }

  public void editorDeactivated()
  {
  }

  /** Components shown above the editor's GUI, e.g. a toolbar; none by default. */
  public Component getFixedTopMargin()
  {
    return null;
  }

  /** What the main window shows: the tab strip of the node's editors with this one selected, else the editor's display. */
  @Override
  public Component getShownComponent()
  {
    return _tabs != null ? _tabs.select(this) : getDisplay();
  }

  /**
   * The editor's GUI with its fixed top margin above it. A scrollable editor (unless its "scrollable" attribute is
   * false) has its GUI in a scroll pane whose headers are its scrollable margins.
   */
  Component getDisplay()
  {
    if (_display == null)
    {
      Component top = getFixedTopMargin();
      Component gui = getGUI();
      if (gui == null)
        return top;
      if (!Boolean.FALSE.equals(getEditorAttribute("scrollable")))
        gui = scroll(gui);
      if (top == null)
        return _display = gui;
      JPanel p = new JPanel(new BorderLayout());
      p.add(top, BorderLayout.NORTH);
      p.add(gui, BorderLayout.CENTER);
      _display = p;
    }
    return _display;
  }

  private JScrollPane scroll(Component gui)
  {
    Object h = getEditorAttribute("horizontal_scrollbar_policy");
    Object v = getEditorAttribute("vertical_scrollbar_policy");
    _scroller = new JScrollPane(gui instanceof Scrollable ? gui : new ScrolledGUI(gui, h, v));
    if (h instanceof Integer)
      _scroller.setHorizontalScrollBarPolicy((Integer) h);
    if (v instanceof Integer)
      _scroller.setVerticalScrollBarPolicy((Integer) v);
    updateScrollableMargins();
    addPropertyChangeListener(e -> {
      if (e.getPropertyName().startsWith("scrollable_"))
        updateScrollableMargins();
    });
    return _scroller;
  }

  /** Puts the scrollable margins the editor has now beside its scrolled GUI. */
  void updateScrollableMargins()
  {
    if (_scroller == null)
      return;
    if (getScrollableLeftMargin() != null)
      _scroller.setRowHeaderView(getScrollableLeftMargin());
    if (getScrollableTopMargin() != null)
      _scroller.setColumnHeaderView(getScrollableTopMargin());
  }

  /** A GUI in a scroll pane: it fills the viewport where it is smaller, or where the scroll bar policy is never. */
  private static final class ScrolledGUI extends JPanel implements Scrollable
  {
    private final boolean _fitWidth;
    private final boolean _fitHeight;

    ScrolledGUI(Component gui, Object h, Object v)
    {
      super(new BorderLayout());
      add(gui, BorderLayout.CENTER);
      _fitWidth = Integer.valueOf(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER).equals(h);
      _fitHeight = Integer.valueOf(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER).equals(v);
    }

    public Dimension getPreferredScrollableViewportSize()
    {
      return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
    {
      return 16;
    }

    public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
    {
      return orientation == SwingConstants.VERTICAL ? visible.height : visible.width;
    }

    public boolean getScrollableTracksViewportWidth()
    {
      return _fitWidth || getParent().getWidth() > getPreferredSize().width;
    }

    public boolean getScrollableTracksViewportHeight()
    {
      return _fitHeight || getParent().getHeight() > getPreferredSize().height;
    }
  }

  /** Editor attributes tell the host how to show the editor (e.g. "scrollable"). */
  public Object getEditorAttribute(String name)
  {
    return _attributes.get(name);
  }

  public void setEditorAttribute(String name, Object value)
  {
    _attributes.put(name, value);
  }

  /** A component shown left of the scrolled GUI (e.g. row headers); none by default. */
  public Component getScrollableLeftMargin()
  {
    return null;
  }

  /** A component shown above the scrolled GUI (e.g. column headers); none by default. */
  public Component getScrollableTopMargin()
  {
    return null;
  }

  public void addPropertyChangeListener(java.beans.PropertyChangeListener l)
  {
    _changes.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(java.beans.PropertyChangeListener l)
  {
    _changes.removePropertyChangeListener(l);
  }

  protected void firePropertyChangeEvent(String name, Object oldValue, Object newValue)
  {
    _changes.firePropertyChange(new java.beans.PropertyChangeEvent(this, name, oldValue, newValue));
  }

  /** Runs the task on the event thread after pending repaints. */
  protected void invokeLaterAfterRepaint(final Runnable task)
  {
    javax.swing.SwingUtilities.invokeLater(() -> javax.swing.SwingUtilities.invokeLater(task));
  }

  @Override
  public String getTitleName()
  {
    Context c = getContext();
    if (c != null && c.getNode() != null)
      return c.getNode().getShortLabel();
    return super.getTitleName();
  }

  public String getTabLabel()
  {
    return getTabName();
  }

  public String getTitleLabel()
  {
    return getTitleName();
  }

  public void update(Object observed, UpdateMessage change)
  {
  }
}
