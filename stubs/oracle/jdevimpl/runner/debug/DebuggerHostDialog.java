// Stand-in for the IDE host (not rebuilt here): asks for the host name the database connects the debugger to.
package oracle.jdevimpl.runner.debug;

import javax.swing.JOptionPane;

import oracle.ide.Ide;

public final class DebuggerHostDialog
{
  private DebuggerHostDialog()
  {
  }

  /** The host entered (localHost offered), or localHost when the dialog is cancelled. */
  public static String showDebuggerHostDialog(String localHost)
  {
    Object host = JOptionPane.showInputDialog(Ide.getMainWindow(), "Debugger host for the database to connect to:", "Debugger Host",
                                              JOptionPane.QUESTION_MESSAGE, null, null, localHost);
    return host != null && !host.toString().trim().isEmpty() ? host.toString().trim() : localHost;
  }
}
