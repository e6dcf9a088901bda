// Stand-in for the IDE host API (not rebuilt here): a project node (a .jpr URL).
package oracle.ide.model;

import java.net.URL;

public class Project extends Node
{
  public Project()
  {
  }

  public Project(URL url)
  {
    super(url);
  }
}
