// Stand-in for the IDE host API (not rebuilt here): makes the starters of the nodes it can run.
package oracle.ide.runner;

import java.util.List;

import oracle.ide.model.Node;

public abstract class AbstractStarterFactory
{
  protected AbstractStarterFactory()
  {
  }

  /** What createStarter needs to start the node, or null when it cannot (the reasons go to problems). */
  public abstract Object canStart(RunProcess process, Node node, List problems);

  public abstract Starter createStarter(RunProcess process, Node node, Object baseTargetInfo);
}
