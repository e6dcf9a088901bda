/*
 * Menu action that starts a PL/SQL debugging session which listens for a database to connect to
 * it. launch first confirms the selected object's connection can be obtained, registers the
 * database starter factory once behind a static flag, then builds the shared Remote Debug run
 * configuration through getRemoteDebugConfiguration, makes it active for the project and starts a
 * DebuggingProcess whose source mapping understands PL/SQL navigator nodes.
 */
package oracle.dbtools.raptor.runner.debug;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.runner.DBStarterFactory;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.runner.Runner;
import oracle.javatools.data.HashStructure;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.runner.RunConfiguration;
import oracle.jdeveloper.runner.RunConfigurations;
import oracle.jdevimpl.runner.debug.DebugConfiguration;
import oracle.jdevimpl.runner.debug.DebuggingProcess;

public class RemoteDebug extends AbstractMenuAction {
  private static boolean init = false;

  @Override
  public boolean isEnabled(Context context) {
    // Both a project and a workspace are needed because launch stores the run configuration on
    // them.
    Project project = context.getProject();
    Workspace workspace = context.getWorkspace();
    return project != null && workspace != null && super.isEnabled(context);
  }

  @Override
  public void launch() {
    try {
      // Called only to prove a connection can be obtained; any exception shows the error dialog
      // and stops the launch.
      getDBObject().getConnection();
    } catch (Exception e) {
      MessageDialog.error(Ide.getMainWindow(),
          DebuggerResources.getString("ERROR_CONNECTION_MESSAGE"),
          DebuggerResources.getString("ERROR_CONNECTION_TITLE"), null);
      return;
    }

    if (!init) {
      Runner.getRunner().registerStarterFactory(DatabaseConnection.class, new DBStarterFactory());
      init = true;
    }

    Context mainCtxt = getContext();
    Project project = mainCtxt.getProject();
    RunConfiguration config =
        getRemoteDebugConfiguration(mainCtxt.getWorkspace(), mainCtxt.getProject());
    config.setConnectionName(getConnectionName());
    // Placed in the context and made active so the started process runs with this configuration.
    mainCtxt.setProperty("RunContext.RUN_CONFIGURATION", config);
    RunConfigurations.setActiveRunConfiguration(project, mainCtxt.getWorkspace(), config);
    DebuggingProcess target = new DebuggingProcess(mainCtxt) {
      @Override
      protected String[] node_to_packageAndFile(Node n) {
        // Example: object type PACKAGE, schema HR and name EMP_PKG map to package
        // $Oracle.Package.HR and file EMP_PKG.pls; nodes that are not PL/SQL use the default
        // mapping.
        if (n instanceof PlSqlNode) {
          PlSqlNode plsn = (PlSqlNode) n;
          String type = plsn.getObjectType();
          String typeO = (type.substring(0, 1).toUpperCase() + type.substring(1).toLowerCase());
          return new String[] { "$Oracle." + typeO + "." + plsn.getSchemaName(),
                  plsn.getObjectName() + ".pls" };
        }
        return super.node_to_packageAndFile(n);
      }
    };
    target.setLabelOverride(DebuggerResources.getString("DEBUG_SESSION_LABEL"));
    target.setStopInChrome(false);
    target.getValue("Database", null, "DatabaseRunHelper");

    target.start();
  }

  /**
   * Reuses the project's configuration named Remote Debug or creates one, adding it to the project
   * only when a project is given. Each call forces remote debugging, sets remoteProtocol to listen
   * mode in the run properties and in a nested structure keyed by DebugConfiguration's class name,
   * and replaces that nested structure with a new one.
   */
  public static RunConfiguration getRemoteDebugConfiguration(Workspace workspace, Project project) {
    RunConfiguration config = RunConfigurations.getRunConfigurationByName(project, "Remote Debug");
    if (config == null) {
      config = new RunConfiguration();
      config.setName("Remote Debug");
      if (project != null) {
        RunConfigurations.addRunConfiguration(project, workspace, config);
      }
    }
    config.setRemoteDebuggingProfiling(true);
    config.setRunActiveFile(false);
    HashStructure runProps = config.getProperties();
    runProps.putString("remoteProtocol", "jpdalisten");
    runProps.putString("RUN_PROPS", "RUN_PROPS");
    HashStructure debugProps = HashStructure.newInstance();
    debugProps.putString("remoteProtocol", "jpdalisten");
    runProps.putHashStructure(DebugConfiguration.class.getName(), debugProps);
    return config;
  }
  
  private String getConnectionName() {
    return getDBObject().getConnectionName();
  }
}
