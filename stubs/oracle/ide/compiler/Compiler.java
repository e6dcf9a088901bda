// Stand-in for the IDE host API (not rebuilt here): the build system; here only its output log.
package oracle.ide.compiler;

import oracle.ide.log.LogManager;
import oracle.ide.log.LogPage;

public class Compiler
{
  private static final Compiler s_instance = new Compiler();

  public static Compiler getCompiler()
  {
    return s_instance;
  }

  /** Compiler output goes to the Messages page. */
  public LogPage getOutputLog()
  {
    return LogManager.getLogManager().getMsgPage();
  }
}
