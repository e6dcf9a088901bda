package oracle.dbtools.raptor.navigator.model;

import java.util.Collection;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.ide.model.Element;

/**
 * Fixes loading as synchronous, so there is never a loading task to run.
 */
public abstract class SynchronousNavigatorTreeNode extends NavigatorTreeNode
{
  @Override
  final boolean isLoadingAsychronous()
  {
    return false;
  }

  final protected RaptorTask<Collection<Element>> getLoadingTask()
  {
    // Children are always loaded synchronously, so there is no loading task.
    return null;
  }
}
