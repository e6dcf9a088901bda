// Stand-in for the IDE host API (not rebuilt here): a folding model over a document.
package oracle.javatools.editor.folding;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.javatools.editor.BasicDocument;

public class DefaultCodeFoldingModel implements CodeFoldingModel
{
  private final BasicDocument _document;
  private volatile DefaultFoldingBlock _root;
  private final List<ChangeListener> _listeners = new CopyOnWriteArrayList<ChangeListener>();

  public DefaultCodeFoldingModel(BasicDocument document)
  {
    _document = document;
  }

  public BasicDocument getDocument()
  {
    return _document;
  }

  public DefaultFoldingBlock getRoot()
  {
    return _root;
  }

  public void setRoot(DefaultFoldingBlock root)
  {
    _root = root;
  }

  public void reload()
  {
    ChangeEvent e = new ChangeEvent(this);
    for (ChangeListener l : _listeners)
    {
      l.stateChanged(e);
    }
  }

  public void addChangeListener(ChangeListener listener)
  {
    _listeners.add(listener);
  }

  public void removeChangeListener(ChangeListener listener)
  {
    _listeners.remove(listener);
  }
}
