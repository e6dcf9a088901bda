// Stand-in for the IDE host API (not rebuilt here): the settings of a run: its name, target, connection and properties.
package oracle.jdeveloper.runner;

import java.net.URL;

import oracle.ide.model.Project;
import oracle.javatools.data.HashStructure;

public class RunConfiguration
{
  private static final String DEFAULT_NAME = "Default";

  private final HashStructure _props = HashStructure.newInstance();
  private String _name = DEFAULT_NAME;
  private String _connectionName;
  private URL _targetURL;
  private boolean _compileBeforeRun = true;
  private boolean _runActiveFile = true;
  private boolean _remoteDebuggingProfiling;

  public RunConfiguration()
  {
  }

  public static String getDefaultName()
  {
    return DEFAULT_NAME;
  }

  /** The project's active configuration (a default one when it has none). */
  public static RunConfiguration getInstance(Project project)
  {
    return RunConfigurations.getActiveRunConfiguration(project);
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getConnectionName()
  {
    return _connectionName;
  }

  public void setConnectionName(String connectionName)
  {
    _connectionName = connectionName;
  }


  public void setTargetURL(URL url)
  {
    _targetURL = url;
  }


  public void setCompileBeforeRun(boolean b)
  {
    _compileBeforeRun = b;
  }


  public void setRunActiveFile(boolean b)
  {
    _runActiveFile = b;
  }


  public void setRemoteDebuggingProfiling(boolean b)
  {
    _remoteDebuggingProfiling = b;
  }

  public boolean getRemoteDebuggingProfiling()
  {
    return _remoteDebuggingProfiling;
  }

  public HashStructure getProperties()
  {
    return _props;
  }
}
