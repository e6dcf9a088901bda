// Stand-in for the IDE host API (not rebuilt here): an editor whose content is loaded by the subclass (possibly in the background) and swapped in when ready.
package oracle.ide.editor;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import oracle.ide.Context;

public abstract class AsynchronousEditor extends Editor
{
  private final JPanel _holder = new JPanel(new BorderLayout());
  private boolean _contentModelLoaded;
  private boolean _settingContext;

  protected AsynchronousEditor()
  {
  }

  /** Loads the content for the context; the subclass builds its GUI component on the way. */
  protected abstract void getEditorContent(Context context);

  protected abstract Component getGUIComponent();

  protected void openImpl(boolean opening)
  {
  }

  protected void doSetContext(Context context)
  {
  }

  /** The editor's node changed its context (e.g. it was renamed). */
  protected void updateContextImpl(Context context)
  {
  }

  protected void closeImpl(boolean cancelled)
  {
  }

  protected void shownImpl(boolean shown)
  {
  }

  protected void hiddenImpl(boolean shown)
  {
  }

  protected void activateImpl(boolean activate)
  {
  }

  protected boolean isContentModelLoaded()
  {
    return _contentModelLoaded;
  }

  protected void setContentModelLoaded(boolean loaded)
  {
    _contentModelLoaded = loaded;
  }

  /** Keeps the context and hands it to doSetContext, which may keep it itself through setContext. */
  @Override
  public void setContext(Context context)
  {
    super.setContext(context);
    if (_settingContext)
      return;
    _settingContext = true;
    try
    {
      doSetContext(context);
    }
    finally
    {
      _settingContext = false;
    }
  }

  @Override
  public void open()
  {
    super.open();
    openImpl(true);
    getEditorContent(getContext());
    switchEditorGUI(getGUIComponent());
  }

  @Override
  public Component getGUI()
  {
    return _holder;
  }

  /** Puts the given component in place of the editor's current content. */
  protected void switchEditorGUI(Component component)
  {
    _holder.removeAll();
    if (component != null)
      _holder.add(component, BorderLayout.CENTER);
    _holder.revalidate();
    _holder.repaint();
  }

  @Override
  public void editorShown()
  {
    super.editorShown();
    shownImpl(true);
  }

  @Override
  public void editorHidden()
  {
    super.editorHidden();
    hiddenImpl(true);
  }

  @Override
  public void editorActivated()
  {
    activateImpl(true);
  }

  @Override
  public void editorDeactivated()
  {
    activateImpl(false);
  }

  @Override
  public void close()
  {
    closeImpl(false);
    super.close();
  }
}
