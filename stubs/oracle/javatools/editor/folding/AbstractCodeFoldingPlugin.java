// Stand-in for the IDE host API (not rebuilt here): installs code folding in a pane: the provider makes
// the model, edits reach the provider, and the margin shows the blocks.
package oracle.javatools.editor.folding;

import java.beans.PropertyChangeEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

public abstract class AbstractCodeFoldingPlugin implements EditorPlugin, DocumentListener
{
  private CodeFoldingProvider _provider;
  private CodeFoldingModel _model;
  private CodeFoldingMargin _margin;
  private BasicEditorPane _pane;

  protected abstract CodeFoldingProvider createProvider();

  public void install(BasicEditorPane pane)
  {
    _pane = pane;
    _provider = createProvider();
    _model = _provider.createModel(pane);
    _margin = new CodeFoldingMargin(pane, _model, _provider);
    pane.getDocument().addDocumentListener(this);
  }

  public void deinstall(BasicEditorPane pane)
  {
    pane.getDocument().removeDocumentListener(this);
    _pane = null;
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
  }

  public CodeFoldingModel getModel()
  {
    return _model;
  }

  protected CodeFoldingMargin getMargin()
  {
    return _margin;
  }

  public void insertUpdate(DocumentEvent e)
  {
    _provider.insertUpdate(_model, e.getOffset(), e.getLength());
  }

  public void removeUpdate(DocumentEvent e)
  {
    _provider.removeUpdate(_model, e.getOffset(), e.getLength());
  }

  public void changedUpdate(DocumentEvent e)
  {
  }
}
