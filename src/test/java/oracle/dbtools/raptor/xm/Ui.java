package oracle.dbtools.raptor.xm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

/**
 * What the tests of this package share: driving the program's windows as a user does (on the event
 * thread), waiting for work that the program does in the background, and running SQL on a named
 * connection.
 */
final class Ui
{
  private static boolean s_started;

  /** HR's object of that type on the connection as a cart holds it: chosen, its DDL ticked, and its data too if asked. */
  static ExtractObject cartObject(String conn, String type, String name, boolean data)
  {
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", conn, null, "HR", type), name);
    ExtractObject object = new ExtractObject(new DBObject(url), null);
    object.isPreSelected(true);
    object.isExistsSource(true);
    object.isExtractMetaData(true);
    object.isSelectedMetaData(true);
    if (data)
    {
      object.isDataObject(true);
      object.isExtractData(true);
      object.isSelectedData(true);
    }
    return object;
  }

  private Ui()
  {
  }

  /**
   * Starts the program. The database stand-in refuses the ALTER SESSION statements that the
   * program runs when a connection opens, and the program shows each refusal in a message box;
   * those boxes are closed as they come, so that they do not stand in front of the job under test.
   */
  static synchronized void start()
  {
    TestHost.start();
    if (!s_started)
    {
      s_started = true;
      run(() -> new Timer(200, e -> {
        for (Window w : Window.getWindows())
        {
          List<JOptionPane> panes = w.isShowing() ? all(w, JOptionPane.class) : List.of();
          if (!panes.isEmpty() && text(panes.get(0).getMessage()).toLowerCase().contains("alter session"))
          {
            w.setVisible(false);
          }
        }
      }).start());
    }
  }

  /** Polls until the supplier gives a non-null value (at most 60 s). */
  static <T> T await(String what, Supplier<T> supplier)
  {
    long end = System.currentTimeMillis() + 60_000;
    while (System.currentTimeMillis() < end)
    {
      T value = onEdt(supplier::get);
      if (value != null && !Boolean.FALSE.equals(value))
      {
        return value;
      }
      try
      {
        Thread.sleep(100);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        break;
      }
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  /** Runs the call on the event thread and waits for it (at most 60 s). */
  static <T> T onEdt(Callable<T> call)
  {
    FutureTask<T> task = new FutureTask<>(call);
    if (SwingUtilities.isEventDispatchThread())
    {
      task.run();
    }
    else
    {
      SwingUtilities.invokeLater(task);
    }
    try
    {
      return task.get(60, TimeUnit.SECONDS);
    }
    catch (ExecutionException e)
    {
      throw new IllegalStateException(e.getCause());
    }
    catch (Exception e)
    {
      throw new IllegalStateException("the event thread did not answer", e);
    }
  }

  static void run(Runnable run)
  {
    onEdt(() -> {
      run.run();
      return null;
    });
  }

  /** Performs the program's action with that command id as a menu does (later, on the event thread). */
  static void perform(int commandId)
  {
    SwingUtilities.invokeLater(() -> {
      IdeAction action = IdeAction.find(commandId);
      Context context = Context.newIdeContext();
      action.updateAction(context);
      if (action.isEnabled())
      {
        action.performAction(context);
      }
    });
  }

  /** The windows there are now; a window the next step opens is none of them. */
  static Set<Window> windows()
  {
    return onEdt(() -> new HashSet<>(Arrays.asList(Window.getWindows())));
  }

  /** A showing window of that type that passes the test. */
  static <T extends Window> T window(Class<T> type, Predicate<T> test)
  {
    return await("a " + type.getSimpleName(), () -> {
      for (Window w : Window.getWindows())
      {
        if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
        {
          return type.cast(w);
        }
      }
      return null;
    });
  }

  /** Every component of that type under root. */
  static <T> List<T> all(Container root, Class<T> type)
  {
    List<T> found = new ArrayList<>();
    collect(root, type, found);
    return found;
  }

  private static <T> void collect(Component c, Class<T> type, List<T> found)
  {
    if (type.isInstance(c))
    {
      found.add(type.cast(c));
    }
    if (c instanceof Container)
    {
      for (Component child : ((Container) c).getComponents())
      {
        collect(child, type, found);
      }
    }
  }

  /** Clicks the enabled button with that text under root, once it is there (without waiting for what it opens). */
  static void click(Container root, String text)
  {
    AbstractButton b = await("button " + text, () -> {
      for (AbstractButton button : all(root, AbstractButton.class))
      {
        if (text.equals(button.getText()) && button.isEnabled())
        {
          return button;
        }
      }
      return null;
    });
    SwingUtilities.invokeLater(b::doClick);
  }

  /**
   * Waits for a message box whose text contains the given part, and closes it with OK. Other
   * message boxes met on the way are closed too: the database stand-in refuses the ALTER SESSION
   * statements that the program runs when a connection opens, and the program reports each one.
   */
  static String closeMessage(String part)
  {
    return await("a message box with " + part, () -> {
      for (Window w : Window.getWindows())
      {
        List<JOptionPane> panes = w.isShowing() ? all(w, JOptionPane.class) : List.of();
        if (!panes.isEmpty())
        {
          String text = text(panes.get(0).getMessage());
          panes.get(0).setValue(JOptionPane.OK_OPTION);
          w.setVisible(false);
          if (text.contains(part))
          {
            return text;
          }
        }
      }
      return null;
    });
  }

  private static String text(Object message)
  {
    if (!(message instanceof Container))
    {
      return String.valueOf(message);
    }
    StringBuilder sb = new StringBuilder();
    for (Component c : all((Container) message, Component.class))
    {
      sb.append(c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText() : "");
    }
    return sb.toString();
  }

  /** The first column of the first row of the query on the named connection, or null. */
  static String one(String connName, String query) throws Exception
  {
    try (Statement s = Connections.getInstance().getConnection(connName).createStatement();
         ResultSet rs = s.executeQuery(query))
    {
      return rs.next() ? rs.getString(1) : null;
    }
  }

  /** Clicks the enabled button of the action with that name under root (toolbar buttons may show no text). */
  static void clickAction(Container root, String name)
  {
    AbstractButton b = await("action " + name, () -> {
      for (AbstractButton button : all(root, AbstractButton.class))
      {
        if (button.isEnabled() && (name.equals(button.getText())
            || button.getAction() != null && name.equals(button.getAction().getValue(javax.swing.Action.NAME))))
        {
          return button;
        }
      }
      return null;
    });
    SwingUtilities.invokeLater(b::doClick);
  }

  static void sql(String connName, String... statements) throws Exception
  {
    Connection conn = Connections.getInstance().getConnection(connName);
    try (Statement s = conn.createStatement())
    {
      for (String sql : statements)
      {
        s.execute(sql);
      }
    }
    if (!conn.getAutoCommit())
    {
      conn.commit();
    }
  }
}
