// Stand-in for the IDE host API (not rebuilt here): starts the target of a JRunProcess; subclasses say how.
package oracle.jdeveloper.runner;

import oracle.ide.runner.Starter;

public abstract class JStarter implements Starter
{
  protected JRunProcess jrunProcess;

  /** target: what the starter runs, when the process does not say (unused here). */
  protected JStarter(JRunProcess process, Object target)
  {
    jrunProcess = process;
  }

  /** The started target is done; a subclass releases what it holds. */
  public void finished()
  {
  }
}
