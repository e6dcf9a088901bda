package oracle.dbtools.test;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.IdeAction;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.TextNode;

/** Opens text in a code editor as the program does and runs editor commands on it. */
public final class Editors
{
  private Editors()
  {
  }

  /** Closes the program's editors: one that an earlier run left would stand for the one that a test waits for. */
  public static void closeAll() throws Exception
  {
    TestHost.start();
    Gui.onEdt(() -> EditorManager.getEditorManager().closeEditors(EditorManager.getEditorManager().getAllEditors()));
  }

  /** Opens the text (saved as a .sql file) in a code editor; the selection spans [from, to). */
  public static CodeEditor open(String text, int from, int to) throws Exception
  {
    TestHost.start();
    File f = File.createTempFile("lang", ".sql");
    f.deleteOnExit();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    TextNode node = new SqlNode(f.toURI().toURL());
    CodeEditor editor = Gui.onEdt(() -> (CodeEditor) EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(node))));
    Gui.onEdt(() -> editor.getFocusedEditorPane().select(from, to));
    return editor;
  }

  /**
   * Opens the PL/SQL text (saved as a .pls file, as the program keeps anonymous blocks) in the PL/SQL editor of
   * that connection (or none), and waits for its background parser; the selection spans [from, to).
   */
  public static CodeEditor openPlsql(String text, int from, int to, String connName) throws Exception
  {
    TestHost.start();
    // the program keeps an anonymous block in an anon_block*.pls file (PlSqlRunnerPanel)
    File f = File.createTempFile(text.toLowerCase().startsWith("create") ? "lang" : "anon_block", ".pls");
    f.deleteOnExit();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    PlSqlNode node = new PlSqlNode();
    node.setURL(f.toURI().toURL());
    CodeEditor editor = Gui.onEdt(() -> {
      // the program shows its main window (the host test start does not), so that editors are laid out
      Ide.getMainWindow().setVisible(true);
      return (CodeEditor) EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(node), HostCodeEditor.class));
    });
    // opening reads the connection from the URL (none for a file), so it is set afterwards, as the program does
    if (connName != null)
    {
      node.setConnectionName(connName);
    }
    Gui.onEdt(() -> editor.getFocusedEditorPane().select(from, to));
    Gui.until("parsed", () -> node.getParser().output != null && text.equals(node.getParser().text));
    return editor;
  }

  /**
   * The code editor as the host makes it: its pane carries the editor's context under "editor-ide-context", which the
   * PL/SQL plugins read when they are installed (the host stand-in's CodeEditor does not set it yet).
   */
  public static class HostCodeEditor extends CodeEditor
  {
    @Override
    public void open()
    {
      getFocusedEditorPane().putProperty("editor-ide-context", getContext());
      super.open();
    }
  }

  /** The editor's context with the editor as view, as the host hands it to a command. */
  public static Context context(CodeEditor editor)
  {
    Context c = new Context(editor.getContext());
    c.setView(editor);
    return c;
  }

  /** Performs the command of that name on the editor (on the event thread); true when a controller handled it. */
  public static boolean perform(String command, CodeEditor editor) throws Exception
  {
    IdeAction action = Gui.action(command);
    Future<Boolean> done = Gui.async(() -> Gui.onEdt(() -> action.performAction(context(editor))));
    try
    {
      return done.get(20, TimeUnit.SECONDS);
    }
    catch (TimeoutException e)
    {
      // a modal dialog that nobody expected: fail with its text (and close it) instead of hanging
      StringBuilder shown = new StringBuilder();
      for (Window w : Window.getWindows())
      {
        if (w instanceof Dialog && w.isShowing())
        {
          for (JLabel l : Gui.all(w, JLabel.class))
          {
            shown.append(l.getText()).append(' ');
          }
          SwingUtilities.invokeLater(w::dispose);
        }
      }
      throw new AssertionError(command + " did not return; showing: " + shown);
    }
  }

  /** Performs the command without waiting for it (it shows a dialog that the test answers). */
  public static Future<Boolean> performLater(String command, CodeEditor editor)
  {
    return Gui.async(() -> perform(command, editor));
  }

  /** Types the text at the offset, as the user does (the background parser then parses the new text). */
  public static void type(CodeEditor editor, int offset, String text) throws Exception
  {
    Gui.onEdt(() -> {
      editor.getFocusedEditorPane().getDocument().insertString(offset, text, null);
      return null;
    });
  }

  public static String text(CodeEditor editor) throws Exception
  {
    return Gui.onEdt(() -> editor.getFocusedEditorPane().getText());
  }
}
