/*
 * Hosts an Arbori editor pane inside a scroll pane, with the folding margin as its row header. The
 * constructor wires the pieces in order: it sets an ArboriDocument on the pane, installs line
 * highlighting and the folding plugin, hands the pane to the language support's background parser,
 * and then routes each undoable edit through the IDE command processor as an UndoCommandWrapper.
 * The remaining public methods forward to the editor pane.
 */
package oracle.dbtools.raptor.plsql.structure.arbori;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.folding.CodeFoldingMargin;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.plugins.LineHighlightPlugin;

/**
 * Arboricode text pane
 */
public class ArboriTextPane extends JPanel implements PropertyChangeListener
{
  private static final long serialVersionUID = 1L;

  ArboriEditor editor;

  BasicEditorPane editorPane = EditorFactory.createIdeEditorPane();

  public ArboriTextPane()
  {
    // The no-argument form uses a new ArboriEditor and no buffer, so the document is created
    // without an existing text buffer.
    this(new ArboriEditor(), null);
  }

  public ArboriTextPane(final ArboriEditor editor, TextBuffer buffer)
  {
    super(new BorderLayout());

    this.editor = editor;

    // The document takes the file part of the node's URL as its name when the editor has a node,
    // and "tmp.arbori" otherwise.
    String s = "tmp.arbori";
    if (editor.node != null)
      s = editor.node.getURL().getFile();
    
    if (buffer != null)
      editorPane.setDocument(new ArboriDocument(s, buffer));
    else
      editorPane.setDocument(new ArboriDocument(s));

    editorPane.installPlugin(new LineHighlightPlugin());
    
    LanguageSupport arboriLanguageSupport = editorPane.getLanguageSupport();
    
    BackgroundParser parser = null;
    if (arboriLanguageSupport instanceof ArboriLanguageSupport)
      parser = ((ArboriLanguageSupport)arboriLanguageSupport).parser;
    else
      Logger.severe(ArboriTextPane.class, "!!! Expected ArboriLanguageSupport");
    
    // The folding plugin builds its model from the language support's parser, the same instance
    // read above.
    ArboriFoldingPlugin foldingProvider = new ArboriFoldingPlugin();
    editorPane.installPlugin(foldingProvider);

    parser.install(editorPane);

    CodeFoldingMargin margin = foldingProvider.getCodeFoldingMargin();
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(margin, BorderLayout.EAST);

    JScrollPane scrollPane = new JScrollPane(editorPane,
                               ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    // As the row header view, the margin panel scrolls vertically together with the text.
    scrollPane.setRowHeaderView(panel);

    add(scrollPane);

    // hooking the undo handling onto the edt
    final UndoableEditListener listener = new UndoableEditListener() {
      @Override
      public void undoableEditHappened(UndoableEditEvent e)
      {
        // Each edit is wrapped in its own command that carries the editor's context and is handed
        // to the command processor; any exception from invoke is swallowed.
        UndoableEdit edit = e.getEdit();
        Command c = new UndoCommandWrapper(edit);
        CommandProcessor cp = CommandProcessor.getInstance();
        c.setContext(editor.getContext());
        try
        {
          cp.invoke(c);
        }
        catch (Exception e1)
        {
          // ignored
        }
      }

    };

    // attach the undo listener to the document
    Document doc = editorPane.getDocument();
    doc.addUndoableEditListener(listener);
    
    // When the editor pane's "document" property changes, the undo listener moves from the old document
    // to the new one.
    editorPane.addPropertyChangeListener("document", new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent e)
        {
          Document oldDoc = (Document)e.getOldValue();
          if (oldDoc != null)
          {
            // remove undo listener from the earlier document
            if (listener != null)
              oldDoc.removeUndoableEditListener(listener);
          }
          final Document newDoc = (Document)e.getNewValue();
          if (newDoc != null)
          {
            if (listener != null)
              newDoc.addUndoableEditListener(listener);
          }
        }
      });
  }

  /**
   * A single command id, found or created by name when the class loads, is shared by every
   * wrapper.
   */
  private static final int CMD_ID = Ide.findOrCreateCmdID("SqlEditorUndoWrapperCommand");

  // Command wrapping an undoable edit
  class UndoCommandWrapper extends Command
  {
    private UndoableEdit m_edit = null;

    UndoCommandWrapper(UndoableEdit edit)
    {
      super(CMD_ID, 0);
      m_edit = edit;
    }

    public String getName()
    {
      return m_edit.getPresentationName();

    }
    
    /**
     * doit redoes only when the edit allows it and returns 0 in every branch; under the Swing undo
     * contract a freshly made edit reports canRedo false, so the first call leaves the text
     * unchanged.
     */
    public int doit()
    {
      int result = 0;
      if (m_edit.canRedo())
      {
        try
        {
          m_edit.redo();
          result = 0;
        }
        catch (CannotRedoException ce)
        {
          // do nothing - no action attempted
        }
      }
      return result;
    }

    /**
     * Returns 0 only when the edit was actually undone, and 1 when it cannot be undone or throws
     * CannotUndoException.
     */
    public int undo()
    {
      int result = 1;
      if (m_edit.canUndo())
      {
        try
        {
          m_edit.undo();
          result = 0;
        }
        catch (CannotUndoException ce)
        {
          // do nothing - no action attempted
        }
      }
      return result;
    }

  }

  public void selectAll()
  {
    editorPane.setSelectionStart(0);
    // The selection runs from 0 to the current text length, for example from 0 to 37 for a
    // 37-character text.
    editorPane.setSelectionEnd(editorPane.getText().length());
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
  }

  public void replaceSelection(String content)
  {
    editorPane.replaceSelection(content);
  }

  public void setCaretPosition(int pos)
  {
    editorPane.setCaretPosition(pos);
  }

  public String getText()
  {
    return editorPane.getText();
  }

  /**
   * Forwards to the editor pane; the constructor read the parser from the result of this same
   * call.
   */
  public LanguageSupport getLanguageSupport()
  {
    return editorPane.getLanguageSupport();
  }

}
