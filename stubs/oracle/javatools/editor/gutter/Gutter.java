// Stand-in for the IDE host API (not rebuilt here): a margin beside an editor pane that tells its line clicks.
package oracle.javatools.editor.gutter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import oracle.javatools.editor.BasicEditorPane;

public abstract class Gutter extends JComponent
{
  private final List<GutterClickListener> _listeners = new CopyOnWriteArrayList<GutterClickListener>();
  protected BasicEditorPane _pane;

  protected Gutter()
  {
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (_pane == null)
        {
          return;
        }
        int line = _pane.getLineFromOffset(_pane.viewToModel(new java.awt.Point(0, e.getY())));
        for (GutterClickListener l : _listeners)
        {
          l.lineClicked(Gutter.this, line, e);
        }
      }
    });
  }

  public BasicEditorPane getEditorPane()
  {
    return _pane;
  }

  public void addGutterClickListener(GutterClickListener listener)
  {
    _listeners.add(listener);
  }

  public void removeGutterClickListener(GutterClickListener listener)
  {
    _listeners.remove(listener);
  }
}
