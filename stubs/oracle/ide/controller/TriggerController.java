// Stand-in for the IDE host API (not rebuilt here): a controller that explains why its action is disabled.
package oracle.ide.controller;

import oracle.ide.Context;

public interface TriggerController
{
  Object getInvalidStateMessage(IdeAction action, Context context);
}
