// Stand-in for the IDE host API (not rebuilt here): an editor: a view of one document, opened by the EditorManager.
package oracle.ide.editor;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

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

  protected Editor()
  {
  }

  public Context getContext()
  {
    return _context;
  }

  public void setContext(Context context)
  {
    _context = context;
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

  /** The editor's GUI with its fixed top margin above it. */
  @Override
  public Component getShownComponent()
  {
    Component top = getFixedTopMargin();
    Component gui = getGUI();
    if (top == null)
      return gui;
    JPanel p = new JPanel(new BorderLayout());
    p.add(top, BorderLayout.NORTH);
    if (gui != null)
      p.add(gui, BorderLayout.CENTER);
    return p;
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
  public String getTabName()
  {
    Context c = getContext();
    if (c != null && c.getNode() != null)
      return c.getNode().getShortLabel();
    return super.getTabName();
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
