package oracle.dbtools.raptor.lang;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.IdeAction;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.TextNode;

/** Test support: opens text in a code editor as the program does and runs editor commands on it. */
final class Editors
{
  private static final ExecutorService s_pool = Executors.newCachedThreadPool();

  private Editors()
  {
  }

  /** Opens the text (saved as a .sql file) in a code editor; the selection spans [from, to). */
  static CodeEditor open(String text, int from, int to) throws Exception
  {
    TestHost.start();
    File f = File.createTempFile("lang", ".sql");
    f.deleteOnExit();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    TextNode node = new SqlNode(f.toURI().toURL());
    CodeEditor editor = onEdt(() -> (CodeEditor) EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(node))));
    onEdt(() -> {
      editor.getFocusedEditorPane().select(from, to);
      return null;
    });
    return editor;
  }

  /**
   * Opens the PL/SQL text (saved as a .pls file, as the program keeps anonymous blocks) in the PL/SQL editor of
   * that connection (or none), and waits for its background parser; the selection spans [from, to).
   */
  static CodeEditor openPlsql(String text, int from, int to, String connName) throws Exception
  {
    TestHost.start();
    // the program keeps an anonymous block in an anon_block*.pls file (PlSqlRunnerPanel)
    File f = File.createTempFile(text.toLowerCase().startsWith("create") ? "lang" : "anon_block", ".pls");
    f.deleteOnExit();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    PlSqlNode node = new PlSqlNode();
    node.setURL(f.toURI().toURL());
    CodeEditor editor = onEdt(() -> {
      // the program shows its main window (the host test start does not), so that editors are laid out
      Ide.getMainWindow().setVisible(true);
      return (CodeEditor) EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(node), HostCodeEditor.class));
    });
    // opening reads the connection from the URL (none for a file), so it is set afterwards, as the program does
    if (connName != null)
    {
      node.setConnectionName(connName);
    }
    onEdt(() -> {
      editor.getFocusedEditorPane().select(from, to);
      return null;
    });
    until("parsed", () -> node.getParser().output != null && text.equals(node.getParser().text));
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
  static Context context(CodeEditor editor)
  {
    Context c = new Context(editor.getContext());
    c.setView(editor);
    return c;
  }

  /** Performs the command of that name on the editor (on the event thread); true when a controller handled it. */
  static boolean perform(String command, CodeEditor editor) throws Exception
  {
    IdeAction action = IdeAction.find(Ide.findOrCreateCmdID(command));
    Future<Boolean> done = later(() -> action.performAction(context(editor)));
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
          for (JLabel l : find(w, JLabel.class))
          {
            shown.append(l.getText()).append(' ');
          }
          SwingUtilities.invokeLater(w::dispose);
        }
      }
      throw new AssertionError(command + " did not return; showing: " + shown);
    }
  }

  /** Types the text at the offset, as the user does (the background parser then parses the new text). */
  static void type(CodeEditor editor, int offset, String text) throws Exception
  {
    onEdt(() -> {
      editor.getFocusedEditorPane().getDocument().insertString(offset, text, null);
      return null;
    });
  }

  static String text(CodeEditor editor) throws Exception
  {
    return onEdt(() -> editor.getFocusedEditorPane().getText());
  }

  static <T> T onEdt(Callable<T> job) throws Exception
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      return job.call();
    }
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> failure = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        result.set(job.call());
      }
      catch (Exception e)
      {
        failure.set(e);
      }
    });
    if (failure.get() != null)
    {
      throw failure.get();
    }
    return result.get();
  }

  /** Waits up to 10 s for the condition (checked on the event thread). */
  static void until(String what, BooleanSupplier done) throws Exception
  {
    for (int i = 0; i < 200; i++)
    {
      if (onEdt(() -> done.getAsBoolean()))
      {
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  /** Runs the job (which may show a modal dialog) on the event thread without waiting for it. */
  private static Future<Boolean> later(Callable<Boolean> job)
  {
    return s_pool.submit(() -> onEdt(job));
  }

  /** Performs the command without waiting for it (it shows a dialog that the test answers). */
  static Future<Boolean> performLater(String command, CodeEditor editor)
  {
    return s_pool.submit(() -> perform(command, editor));
  }

  /** Performs the command in the context without waiting for it (it shows a dialog that the test answers). */
  static Future<Boolean> performLater(String command, Context context)
  {
    IdeAction action = IdeAction.find(Ide.findOrCreateCmdID(command));
    return later(() -> action.performAction(context));
  }

  /** Waits for a showing dialog of that title. */
  static JEWTDialog dialog(String title) throws Exception
  {
    JEWTDialog[] found = new JEWTDialog[1];
    until("dialog " + title, () -> {
      for (Window w : Window.getWindows())
      {
        if (w instanceof JEWTDialog && w.isShowing() && title.equals(((JEWTDialog) w).getTitle()))
        {
          found[0] = (JEWTDialog) w;
          return true;
        }
      }
      return false;
    });
    return found[0];
  }

  /** The components of that type inside the container, in layout order. */
  static <T> List<T> find(Component c, Class<T> type)
  {
    List<T> into = new ArrayList<T>();
    collect(c, type, into);
    return into;
  }

  private static <T> void collect(Component c, Class<T> type, List<T> into)
  {
    if (type.isInstance(c))
    {
      into.add(type.cast(c));
    }
    if (c instanceof Container)
    {
      for (Component child : ((Container) c).getComponents())
      {
        collect(child, type, into);
      }
    }
  }

  /**
   * Answers the option pane dialog of that title (a message, input or confirmation): with the input (if any) and the
   * option pressed; returns its message.
   */
  static String answer(String title, Object option, Object input) throws Exception
  {
    JOptionPane[] found = new JOptionPane[1];
    until("dialog " + title, () -> {
      for (Window w : Window.getWindows())
      {
        if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()) && !find(w, JOptionPane.class).isEmpty())
        {
          found[0] = find(w, JOptionPane.class).get(0);
          return true;
        }
      }
      return false;
    });
    SwingUtilities.invokeLater(() -> {
      if (input != null)
      {
        found[0].setInputValue(input);
      }
      found[0].setValue(option);
    });
    return String.valueOf(found[0].getMessage());
  }
}
