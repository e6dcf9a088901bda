// Stand-in for the IDE host API (not rebuilt here): the IDE's editor pane: it asks its code editor for tooltips and keeps
// the hover providers; ctrl Z is Edit > Undo, and an edit of the pane (beginEdit to endEdit) is undoable there; typing
// drops the undoable commands of the editor's node.
package oracle.ide.ceditor.keymap;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.hover.HoverProvider;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicEditorPane;

public class IdeEditorPane extends BasicEditorPane
{
  private final MultiHoverProvider _hoverProvider = new MultiHoverProvider();

  /**
   * An edit of the document not made within a text buffer's edit (the user's typing, a paste) is not kept for Undo: the
   * commands done before it on the editor's node are dropped, as their edits no longer fit the text.
   */
  private final UndoableEditListener _typed = e -> {
    if (getDocument() instanceof AbstractDocument)
    {
      for (UndoableEditListener l : ((AbstractDocument) getDocument()).getUndoableEditListeners())
      {
        if (l instanceof TextBuffer)
        {
          return; // within a text buffer's edit: endEdit or the command doing it keeps it
        }
      }
    }
    CodeEditor editor = CodeEditor.getCodeEditor(this);
    if (editor != null)
    {
      CommandProcessor.getInstance().forget(editor.getContext());
    }
  };

  public IdeEditorPane()
  {
    IdeAction undo = IdeActions.getEditUndoAction();
    getInputMap().put((KeyStroke) undo.getValue(Action.ACCELERATOR_KEY), IdeActions.UNDO);
    getActionMap().put(IdeActions.UNDO, new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        CodeEditor editor = CodeEditor.getCodeEditor(IdeEditorPane.this);
        if (editor != null)
        {
          Context context = new Context(editor.getContext());
          context.setView(editor);
          undo.updateAction(context);
          if (undo.isEnabled())
          {
            undo.performAction(context);
          }
        }
      }
    });
    addPropertyChangeListener("document", e -> listen((Document) e.getOldValue(), (Document) e.getNewValue()));
    listen(null, getDocument());
  }

  private void listen(Document old, Document now)
  {
    if (old != null)
    {
      old.removeUndoableEditListener(_typed);
    }
    if (now != null)
    {
      now.addUndoableEditListener(_typed);
    }
  }

  /** The edit, once the outermost one ends having changed the text, becomes an undoable command of the editor's node. */
  @Override
  public UndoableEdit endEdit()
  {
    UndoableEdit edit = super.endEdit();
    CodeEditor editor = CodeEditor.getCodeEditor(this);
    if (edit instanceof CompoundEdit && !((CompoundEdit) edit).isInProgress() && edit.isSignificant() && editor != null)
    {
      Command done = new Command(-1, Command.NORMAL)
      {
        public int doit()
        {
          return OK;
        }

        public int undo()
        {
          edit.undo();
          return OK;
        }
      };
      done.setContext(editor.getContext());
      try
      {
        CommandProcessor.getInstance().invoke(done);
      }
      catch (Exception e)
      {
        // doit does nothing that can fail
      }
    }
    return edit;
  }

  public MultiHoverProvider getMultiHoverProvider()
  {
    return _hoverProvider;
  }

  @Override
  public String getToolTipText(MouseEvent e)
  {
    CodeEditor ce = CodeEditor.getCodeEditor(this);
    String s = ce != null ? ce.getToolTipText(e) : null;
    return s != null ? s : super.getToolTipText(e);
  }

  /** The hover providers of a pane. */
  public static class MultiHoverProvider
  {
    private final List<HoverProvider> _providers = new ArrayList<HoverProvider>();

    public void registerProvider(HoverProvider provider)
    {
      if (!_providers.contains(provider))
        _providers.add(provider);
    }

    public void unregisterProvider(HoverProvider provider)
    {
      _providers.remove(provider);
    }

    public List<HoverProvider> getProviders()
    {
      return new ArrayList<HoverProvider>(_providers);
    }
  }
}
