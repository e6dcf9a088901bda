// Stand-in for the IDE host API (not rebuilt here): the workspaces the IDE knows.
package oracle.ide.model;

import java.util.ArrayList;
import java.util.List;

public class Workspaces
{
  private final List<Workspace> _workspaces = new ArrayList<Workspace>();

  public synchronized boolean add(Workspace workspace)
  {
    return !_workspaces.contains(workspace) && _workspaces.add(workspace);
  }

  public synchronized List<Workspace> getWorkspaces()
  {
    return new ArrayList<Workspace>(_workspaces);
  }
}
