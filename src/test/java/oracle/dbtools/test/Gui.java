package oracle.dbtools.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

/**
 * Generic steps of the tests that drive the program as a user does: the event thread, waits, windows and their
 * components, buttons, dialogs and actions.
 */
public final class Gui
{
  private static final ExecutorService s_pool = Executors.newCachedThreadPool();

  private Gui()
  {
  }

  /** Runs the call on the event thread (at once when on it) and gives its result or throws what it threw. */
  public static <T> T onEdt(Callable<T> call) throws Exception
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      return call.call();
    }
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> failure = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        result.set(call.call());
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

  public static void onEdt(Runnable run) throws Exception
  {
    onEdt(() -> {
      run.run();
      return null;
    });
  }

  /** Runs what may open a modal window (it blocks until the window closes) on a thread of its own. */
  public static <T> Future<T> async(Callable<T> job)
  {
    return s_pool.submit(job);
  }

  /** Lets the event thread deliver what is queued (e.g. the connection events of sessions just opened). */
  public static void settle() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> { });
    SwingUtilities.invokeAndWait(() -> { });
  }

  /**
   * Waits up to 60 s until the check, run on the event thread, gives a value other than null or false, and returns
   * it; on time-out the failure tells the texts of the dialogs showing.
   */
  public static <T> T until(String what, Callable<T> check) throws Exception
  {
    long end = System.currentTimeMillis() + 60000;
    while (true)
    {
      T value = onEdt(check);
      if (value != null && !Boolean.FALSE.equals(value))
      {
        return value;
      }
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError("timed out waiting for " + what + onEdt(Gui::dialogTexts));
      }
      Thread.sleep(50);
    }
  }

  public static <T> T until(Callable<T> check) throws Exception
  {
    return until("the condition", check);
  }

  private static String dialogTexts()
  {
    StringBuilder open = new StringBuilder();
    for (Window w : Window.getWindows())
    {
      if (w.isShowing() && w instanceof Dialog)
      {
        open.append("\n[").append(((Dialog) w).getTitle()).append("] ").append(text(w));
      }
    }
    return open.toString();
  }

  /** The windows there are now; a window the next step opens is none of them. */
  public static Set<Window> windows() throws Exception
  {
    return onEdt(() -> new HashSet<Window>(Arrays.asList(Window.getWindows())));
  }

  private static List<Window> newestFirst()
  {
    List<Window> windows = Arrays.asList(Window.getWindows());
    Collections.reverse(windows);
    return windows;
  }

  /** Waits for a showing window of that type that passes the test (the newest such, the one in front). */
  public static <T extends Window> T window(Class<T> type, Predicate<? super T> test) throws Exception
  {
    return window(null, type, test);
  }

  /** The same, failing at once with the job's outcome when the job that should show it ends first. */
  public static <T extends Window> T window(Future<?> job, Class<T> type, Predicate<? super T> test) throws Exception
  {
    return until("a " + type.getSimpleName(), () -> {
      if (job != null && job.isDone())
      {
        throw new AssertionError("ended without the window: " + job.get());
      }
      for (Window w : newestFirst())
      {
        if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
        {
          return type.cast(w);
        }
      }
      return null;
    });
  }

  /** Waits for a showing dialog of that type and title. */
  public static <T extends Dialog> T dialog(Class<T> type, String title) throws Exception
  {
    return window(type, d -> title.equals(d.getTitle()));
  }

  /**
   * The first component of the type under root that passes the test: in a window, only what shows (not the hidden
   * cards); in a menu not shown, everything (a submenu's items too).
   */
  public static <T extends Component> T find(Container root, Class<T> type, Predicate<? super T> p)
  {
    for (Component c : root.getComponents())
    {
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
    return root instanceof JMenu ? find(((JMenu) root).getPopupMenu(), type, p) : null;
  }

  public static <T extends Component> T find(Container root, Class<T> type)
  {
    return find(root, type, c -> true);
  }

  /** Every component of that type under root (root too), shown or not, in layout order. */
  public static <T> List<T> all(Component root, Class<T> type)
  {
    List<T> found = new ArrayList<T>();
    if (type.isInstance(root))
    {
      found.add(type.cast(root));
    }
    if (root instanceof Container)
    {
      for (Component child : ((Container) root).getComponents())
      {
        found.addAll(all(child, type));
      }
    }
    return found;
  }

  /** The component that the label of that text (without its mnemonic mark) is for. */
  public static Component labelled(Container root, String text)
  {
    String plain = text.replace("&", "");
    JLabel l = find(root, JLabel.class, x -> plain.equals(x.getText()) && x.getLabelFor() != null);
    if (l == null)
    {
      StringBuilder shown = new StringBuilder();
      find(root, JLabel.class, x -> shown.append(" [").append(x.getText()).append(']') == null);
      throw new AssertionError("no label " + plain + "; labels:" + shown);
    }
    return l.getLabelFor();
  }

  /** The text a message box shows: its message, or the labels and text fields of the panel it shows. */
  public static String messageOf(JOptionPane pane)
  {
    Object m = pane.getMessage();
    return m instanceof Container ? text((Container) m) : String.valueOf(m);
  }

  private static String text(Container root)
  {
    StringBuilder sb = new StringBuilder();
    for (Component c : all(root, Component.class))
    {
      sb.append(c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText() : "");
    }
    return sb.toString();
  }

  /**
   * Clicks the middle of the component with the left mouse button, the press and release going through the event
   * queue as the system's do: a window that a modal dialog blocks takes none.
   */
  public static void click(Component c) throws Exception
  {
    Point at = onEdt(() -> new Point(c.getWidth() / 2, c.getHeight() / 2));
    EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    long now = System.currentTimeMillis();
    queue.postEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1));
    queue.postEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, at.x, at.y, 1, false, MouseEvent.BUTTON1));
    queue.postEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, at.x, at.y, 1, false, MouseEvent.BUTTON1));
  }

  /** The showing, enabled button under root whose text (or, a toolbar's, whose action's name) is text, or null. */
  public static AbstractButton button(Container root, String text)
  {
    return find(root, AbstractButton.class, b -> b.isEnabled()
        && (text.equals(b.getText()) || b.getAction() != null && text.equals(b.getAction().getValue(Action.NAME))));
  }

  /**
   * Clicks the button of that text under root once it shows enabled, later on the event thread, so that a modal
   * window it opens does not block the test.
   */
  public static void click(Container root, String text) throws Exception
  {
    AbstractButton b = until("button " + text, () -> button(root, text));
    SwingUtilities.invokeLater(b::doClick);
    Thread.sleep(200);
    settle();
  }

  /**
   * Waits for a showing dialog of that title (or, when null, any message box) with the button of that text (the newest
   * such), presses it and returns the dialog's message (of its option pane), or null.
   */
  public static String press(String title, String button) throws Exception
  {
    String[] message = new String[1];
    AbstractButton b = until("dialog " + title + " with button " + button, () -> {
      for (Window w : newestFirst())
      {
        JOptionPane pane = w.isShowing() && w instanceof Dialog ? find(w, JOptionPane.class) : null;
        AbstractButton found = w.isShowing() && w instanceof Dialog
            && (title == null ? pane != null : title.equals(((Dialog) w).getTitle())) ? button(w, button) : null;
        if (found != null)
        {
          message[0] = pane != null ? messageOf(pane) : null;
          return found;
        }
      }
      return null;
    });
    // showing a dialog posts its COMPONENT_SHOWN event (on which an option pane resets its value) in the tree lock that
    // it took before it became visible: once that lock is free, the click is queued behind the event
    synchronized (b.getTreeLock())
    {
      SwingUtilities.invokeLater(b::doClick);
    }
    settle();
    return message[0];
  }

  /** The program's action of that command. */
  public static IdeAction action(String command)
  {
    return IdeAction.find(Ide.findOrCreateCmdID(command));
  }

  /** Updates the action in the context, as a menu does before it shows; whether it is enabled. */
  public static boolean enabled(IdeAction action, Context ctx) throws Exception
  {
    return onEdt(() -> {
      action.updateAction(ctx);
      return action.isEnabled();
    });
  }

  /** Runs the action in the context on the event thread, as a menu item does. */
  public static boolean perform(IdeAction action, Context ctx) throws Exception
  {
    return onEdt(() -> action.performAction(ctx));
  }

  /** Runs the action without waiting for it (it shows a dialog that the test answers). */
  public static Future<Boolean> performLater(IdeAction action, Context ctx)
  {
    return async(() -> perform(action, ctx));
  }
}
