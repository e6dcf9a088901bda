// Stand-in for the IDE host API (not rebuilt here): small host helpers (encoding, main window, event thread).
package oracle.ide.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.SwingUtilities;

import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;

public final class IdeUtil
{
  private IdeUtil()
  {
  }

  /** The file encoding of the environment options. */
  public static String getIdeEncoding()
  {
    EnvironOptions options = Ide.getEnvironOptions();
    return options != null ? options.getEncoding() : java.nio.charset.Charset.defaultCharset().name();
  }

  public static Frame getMainWindow()
  {
    return Ide.getMainWindow();
  }

  /** No window can be shown (no display, or the program runs without a user interface). */
  public static boolean isHeadless()
  {
    return GraphicsEnvironment.isHeadless() || !Ide.getIdeArgs().getCreateUI();
  }

  /** Runs the task on the event thread once the pending repaints are done. */
  public static void invokeAfterRepaint(Runnable task)
  {
    SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(task));
  }

  /** Centres the window over the parent (over the screen without one). */
  public static void centerWindow(Component parent, Window window)
  {
    window.setLocationRelativeTo(parent);
  }
}
