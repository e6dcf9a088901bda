// Stand-in for the IDE host API (not rebuilt here): a workspace node holding projects.
package oracle.ide.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Workspace extends Node
{
  private final List<Project> _projects = new ArrayList<Project>();

  public Workspace()
  {
  }

  public Workspace(URL url)
  {
    super(url);
  }

  public synchronized boolean add(Project project)
  {
    if (_projects.contains(project))
    {
      return false;
    }
    _projects.add(project);
    UpdateMessage.fireChildAdded(this, project);
    return true;
  }

  public synchronized boolean remove(Project project)
  {
    if (!_projects.remove(project))
    {
      return false;
    }
    UpdateMessage.fireChildRemoved(this, project);
    return true;
  }

  @Override
  public boolean mayHaveChildren()
  {
    return true;
  }

  @Override
  public synchronized Iterator getChildren()
  {
    return new ArrayList<Project>(_projects).iterator();
  }
}
