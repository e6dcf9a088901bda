// Stand-in for the IDE host API (not rebuilt here): the structure (explorer) window's manager.
package oracle.ide.explorer;

import oracle.ide.layout.ViewId;

public class ExplorerManager
{
  /** The id of the structure window. */
  public static final String VIEW_ID = "StructurePane.Structure";

  private static final ExplorerManager INSTANCE = new ExplorerManager();

  protected ExplorerManager()
  {
  }

  public static ExplorerManager getExplorerManager()
  {
    return INSTANCE;
  }

  public ViewId getDefaultViewId()
  {
    return new ViewId(VIEW_ID, "Structure");
  }
}
