// Stand-in for the IDE host API (not rebuilt here): a controller base; subclasses handle their commands after it.
package oracle.ide.controller;

import oracle.ide.Context;

public abstract class AsynchronousController implements Controller
{
  /** This base handles no command of its own. */
  public boolean handleEvent(IdeAction action, Context context)
  {
    return false;
  }
}
