// Stand-in for the IDE host API (not rebuilt here): handles and updates the actions it is attached to.
package oracle.ide.controller;

import oracle.ide.Context;

public interface Controller
{
  /** Runs the action; true when this controller handled it. */
  boolean handleEvent(IdeAction action, Context context);

  /** Sets the action's enabled state; true when this controller decided it. */
  boolean update(IdeAction action, Context context);
}
