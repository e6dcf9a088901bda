// Stand-in for the IDE host (not rebuilt here): the console of the command-line front end, handed to headless commands.
package oracle.ide.boot;

import java.io.PrintWriter;

import oracle.dbtools.raptor.headless.HeadlessCore;

final class HeadlessConsole extends HeadlessCore
{
  private final PrintWriter _out = new PrintWriter(System.out, true);
  private final PrintWriter _err = new PrintWriter(System.err, true);

  @Override
  public boolean isOutputEnabled()
  {
    return true;
  }

  @Override
  protected PrintWriter getOutputWriter()
  {
    return _out;
  }

  @Override
  protected PrintWriter getErrorWriter()
  {
    return _err;
  }
}
