// Stand-in for the IDE host (not rebuilt here): prepares the context a run process works on.
package oracle.jdevimpl.runner.run;

import oracle.ide.Context;

public final class JRunner
{
  private JRunner()
  {
  }

  /** A copy of the context for the process, so that the run does not change the caller's. */
  public static Context prepareProcessContext(Context context, boolean debug)
  {
    return new Context(context);
  }
}
