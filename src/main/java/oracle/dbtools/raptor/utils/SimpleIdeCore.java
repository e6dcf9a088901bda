package oracle.dbtools.raptor.utils;

import oracle.ide.Ide;
import oracle.ide.IdeArgs;

/**
 * Starts the bare host services (settings, preferences) for running a panel on its own, outside
 * the IDE (test mains).
 */
public final class SimpleIdeCore
{
  private SimpleIdeCore()
  {
  }

  public static synchronized void initIde()
  {
    if (!Ide.isRunning())
    {
      Ide.startup(new IdeArgs(new String[0], true), null);
      Ide.setRunning();
    }
  }
}
