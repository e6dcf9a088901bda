package oracle.dbtools.raptor.conn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test support: runs a modal job off the test thread and finds and works its windows' components. */
final class Swing
{
  private static final ExecutorService s_pool = Executors.newCachedThreadPool();

  private Swing()
  {
  }

  /** Runs what may open a modal window (it blocks until the window closes) on a thread of its own. */
  static <T> Future<T> async(Callable<T> job)
  {
    return s_pool.submit(job);
  }

  static void edt(Runnable r) throws Exception
  {
    SwingUtilities.invokeAndWait(r);
  }

  static <T> T edt(Callable<T> c) throws Exception
  {
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> error = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        result.set(c.call());
      }
      catch (Exception e)
      {
        error.set(e);
      }
    });
    if (error.get() != null)
    {
      throw error.get();
    }
    return result.get();
  }

  /** The first showing window that passes the test, waiting up to 10 s for it. */
  static Window waitWindow(Predicate<Window> p) throws Exception
  {
    return waitWindow(null, p);
  }

  /** The same, failing at once with the job's outcome when the job that should show it ends first. */
  static Window waitWindow(Future<?> job, Predicate<Window> p) throws Exception
  {
    for (int i = 0; i < 200; i++)
    {
      if (job != null && job.isDone())
      {
        throw new AssertionError("ended without the window: " + job.get());
      }
      for (Window w : Window.getWindows())
      {
        if (w.isShowing() && p.test(w))
        {
          return w;
        }
      }
      Thread.sleep(50);
    }
    StringBuilder shown = new StringBuilder();
    for (Window w : Window.getWindows())
    {
      shown.append(w.isShowing() ? " " + w.getClass().getSimpleName() : "");
    }
    throw new AssertionError("no such window; showing:" + shown);
  }

  /** Waits for a message box (JOptionPane), presses the button of that text and returns the message shown. */
  static String answer(String button) throws Exception
  {
    Window w = waitWindow(x -> find(x, JOptionPane.class) != null);
    String message = edt(() -> messageOf(find(w, JOptionPane.class)));
    click(w, button);
    return message;
  }

  /** The text a message box shows (of the text component it holds, when its message is one). */
  static String messageOf(JOptionPane pane)
  {
    Object m = pane.getMessage();
    if (m instanceof Container)
    {
      javax.swing.text.JTextComponent t = find((Container) m, javax.swing.text.JTextComponent.class, x -> true);
      return t != null ? t.getText() : String.valueOf(m);
    }
    return String.valueOf(m);
  }

  /** Waits up to 10 s until the check (run on the event thread) holds. */
  static void waitFor(Callable<Boolean> check) throws Exception
  {
    for (int i = 0; i < 200; i++)
    {
      if (Boolean.TRUE.equals(edt(check)))
      {
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("condition not met");
  }

  /** The component that the label of that text (without its mnemonic mark) is for. */
  static Component labelled(Container root, String text)
  {
    String plain = text.replace("&", "");
    javax.swing.JLabel l = find(root, javax.swing.JLabel.class, x -> plain.equals(x.getText()) && x.getLabelFor() != null);
    if (l == null)
    {
      StringBuilder shown = new StringBuilder();
      find(root, javax.swing.JLabel.class, x -> shown.append(" [").append(x.getText()).append(']') == null);
      throw new AssertionError("no label " + plain + "; labels:" + shown);
    }
    return l.getLabelFor();
  }

  static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p)
  {
    for (Component c : root.getComponents())
    {
      // in a window: only what shows (not the hidden cards); in a menu not shown: everything
      if (type.isInstance(c) && (c.isShowing() || !root.isShowing()) && p.test(type.cast(c)))
      {
        return type.cast(c);
      }
      if (c instanceof Container)
      {
        T found = find((Container) c, type, p);
        if (found != null)
        {
          return found;
        }
      }
    }
    return null;
  }

  static <T extends Component> T find(Container root, Class<T> type)
  {
    return find(root, type, c -> true);
  }

  /** Clicks the button of that text later on the event thread, so that a modal window it opens does not block the test. */
  static void click(Container root, String text) throws Exception
  {
    AbstractButton b = edt(() -> find(root, AbstractButton.class, x -> text.equals(x.getText())));
    if (b == null)
    {
      throw new AssertionError("no button " + text);
    }
    if (!b.isEnabled())
    {
      throw new AssertionError("button " + text + " is disabled");
    }
    SwingUtilities.invokeLater(b::doClick);
    Thread.sleep(200);
    edt(() -> { });
  }
}
