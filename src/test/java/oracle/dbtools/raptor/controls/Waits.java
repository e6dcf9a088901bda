package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/** Waits for the background tasks and the event queue of the program under test. */
final class Waits
{
  private Waits()
  {
  }

  static void until(String what, BooleanSupplier done) throws Exception
  {
    long end = System.currentTimeMillis() + 20000;
    while (true)
    {
      SwingUtilities.invokeAndWait(() -> { });
      if (done.getAsBoolean())
      {
        return;
      }
      if (System.currentTimeMillis() > end)
      {
        StringBuilder open = new StringBuilder();
        for (java.awt.Window w : java.awt.Window.getWindows())
        {
          if (w.isShowing() && w instanceof java.awt.Dialog)
          {
            java.util.List<java.awt.Component> parts = new java.util.ArrayList<java.awt.Component>();
            ObjectActionTest.collect(w, java.awt.Component.class, parts);
            open.append("\n[").append(((java.awt.Dialog) w).getTitle()).append("]");
            for (java.awt.Component p : parts)
            {
              if (p instanceof javax.swing.text.JTextComponent)
                open.append(' ').append(((javax.swing.text.JTextComponent) p).getText());
              if (p instanceof javax.swing.JLabel)
                open.append(' ').append(((javax.swing.JLabel) p).getText());
            }
          }
        }
        fail("timed out waiting for " + what + open);
      }
      Thread.sleep(50);
    }
  }

  static <T> T onEdt(java.util.concurrent.Callable<T> c) throws Exception
  {
    Object[] r = new Object[1];
    Exception[] e = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        r[0] = c.call();
      }
      catch (Exception x)
      {
        e[0] = x;
      }
    });
    if (e[0] != null)
    {
      throw e[0];
    }
    @SuppressWarnings("unchecked")
    T t = (T) r[0];
    return t;
  }
}
