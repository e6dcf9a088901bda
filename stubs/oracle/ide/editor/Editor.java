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
  private Context _context;
  private boolean _open;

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
  }

  public void editorHidden()
  {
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

  public Object getEditorAttribute(String name)
  {
    return null;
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
