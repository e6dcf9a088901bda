// Stand-in for the IDE host API (not rebuilt here): the run configurations of each project, and which one is active.
package oracle.jdeveloper.runner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ide.model.Project;
import oracle.ide.model.Workspace;

public final class RunConfigurations
{
  private static final Map<Project, List<RunConfiguration>> s_configs = new HashMap<>();
  private static final Map<Project, RunConfiguration> s_active = new HashMap<>();

  private RunConfigurations()
  {
  }

  private static List<RunConfiguration> list(Project project)
  {
    List<RunConfiguration> l = s_configs.get(project);
    if (l == null)
    {
      l = new ArrayList<>();
      RunConfiguration dflt = new RunConfiguration();
      l.add(dflt);
      s_configs.put(project, l);
      s_active.put(project, dflt);
    }
    return l;
  }

  public static synchronized RunConfiguration getRunConfigurationByName(Project project, String name)
  {
    for (RunConfiguration c : list(project))
    {
      if (c.getName().equals(name))
      {
        return c;
      }
    }
    return null;
  }

  public static synchronized void addRunConfiguration(Project project, Workspace workspace, RunConfiguration config)
  {
    list(project).add(config);
  }

  public static synchronized void setActiveRunConfiguration(Project project, Workspace workspace, RunConfiguration config)
  {
    List<RunConfiguration> l = list(project);
    if (!l.contains(config))
    {
      l.add(config);
    }
    s_active.put(project, config);
  }

  public static synchronized RunConfiguration getActiveRunConfiguration(Project project)
  {
    list(project);
    return s_active.get(project);
  }
}
