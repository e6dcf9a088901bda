package oracle.dbtools.raptor.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test support: runs what opens a modal window off the test thread, waits for windows and presses their buttons. */
final class Ui
{
  private static final ExecutorService s_pool = Executors.newCachedThreadPool();

  private Ui()
  {
  }

  static <T> Future<T> async(Callable<T> job)
  {
    return s_pool.submit(job);
  }

  /** Lets the event thread deliver what is queued (e.g. the connection events of sessions just opened). */
  static void settle() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> { });
    SwingUtilities.invokeAndWait(() -> { });
  }

  /** Waits up to 10 s for the condition. */
  static void until(String what, BooleanSupplier done) throws Exception
  {
    for (int i = 0; i < 200; i++)
    {
      if (done.getAsBoolean())
      {
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  /**
   * Waits for a showing dialog of that title holding a button of that text, presses it and returns the message of its
   * option pane (or null).
   */
  static String press(String title, String button) throws Exception
  {
    AbstractButton[] found = new AbstractButton[1];
    Object[] message = new Object[1];
    until("dialog " + title + " with button " + button, () -> {
      for (Window w : Window.getWindows())
      {
        if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
        {
          found[0] = find(w, AbstractButton.class, button);
          if (found[0] != null)
          {
            JOptionPane pane = find(w, JOptionPane.class, null);
            message[0] = pane != null ? pane.getMessage() : null;
            return true;
          }
        }
      }
      return false;
    });
    SwingUtilities.invokeLater(found[0]::doClick);
    return message[0] != null ? String.valueOf(message[0]) : null;
  }

  /** The first showing component of the type under root whose button text or name is text (any, when null). */
  static <T extends Component> T find(Container root, Class<T> type, String text)
  {
    for (Component c : root.getComponents())
    {
      if (type.isInstance(c) && c.isShowing()
          && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) || text.equals(c.getName())))
      {
        return type.cast(c);
      }
      if (c instanceof Container)
      {
        T t = find((Container) c, type, text);
        if (t != null)
        {
          return t;
        }
      }
    }
    return null;
  }
}
