// Stand-in for the IDE host API (not rebuilt here): a log page that writes to a stream (used without a UI).
package oracle.jdeveloper.compiler;

import java.awt.Component;
import java.io.PrintStream;

import oracle.ide.log.AbstractLogPage;

public class OutputStreamLogPage extends AbstractLogPage
{
  private final PrintStream _out;

  public OutputStreamLogPage(PrintStream out)
  {
    super("OutputStreamLogPage", "Output", null, false);
    _out = out;
  }

  /** No window shows this page. */
  @Override
  public Component getGUI()
  {
    return null;
  }

  @Override
  public void logMsg(Object message)
  {
    _out.println(message);
  }
}
