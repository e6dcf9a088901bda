/*
 * Starts a remote PL/SQL debugging session for the selected database object. launch() first checks
 * that the object's connection can be obtained, and stops with an error dialog if it cannot. It
 * then registers the database starter factory with the runner, once per JVM, and gets the "Remote
 * Debug" run configuration from getRemoteDebugConfiguration. That configuration is bound to the
 * object's connection, stored in the context and made active before a DebuggingProcess is started.
 */
package oracle.dbtools.raptor.dialogs.actions;

import oracle.dbtools.raptor.dialogs.Messages;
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

public class RemoteDebug extends AbstractMenuAction
{
    public RemoteDebug()
    {
    }

    /**
     * Enabled only when the context has both a project and a workspace, because launch() stores
     * the run configuration on that project and workspace.
     */
    @Override
    public boolean isEnabled(Context context)
    {
        Project project = context.getProject();
        Workspace workspace = context.getWorkspace();
        return (project!=null && workspace!=null) && super.isEnabled(context);
    }

    @Override
    public void launch() {
        //Ensure that the connection for database is OK
        try {
            // The result is ignored; the call only checks that a connection can be obtained, and
            // any exception aborts the launch.
            getDBObject().getConnection();
        } catch (Exception e) {
            MessageDialog.error(Ide.getMainWindow(),Messages.getString("RemoteDebug.0"),Messages.getString("RemoteDebug.1"),null);
            return;
        }
        // The static flag makes the factory registration happen on the first launch only, and it
        // is shared by every instance of this action.
        if (!init) {
            Runner.getRunner().registerStarterFactory(DatabaseConnection.class, new DBStarterFactory());
            init = true;
        }
        Context context = getContext();

        Project project = context.getProject();
        RunConfiguration runConfiguration = RemoteDebug.getRemoteDebugConfiguration(context.getWorkspace(), context.getProject());
        runConfiguration.setConnectionName(getConnectionName());
        // The configuration is put on the context under this key before the DebuggingProcess is
        // built from that context.
        context.setProperty("RunContext.RUN_CONFIGURATION", runConfiguration);
        RunConfigurations.setActiveRunConfiguration(project, context.getWorkspace(), runConfiguration);
        
        DebuggingProcess execution = new DebuggingProcess(context) {
            // use our package and object view
            @Override
            protected String[] node_to_packageAndFile(Node n2) {
                // For example, object type "PROCEDURE" in schema "HR" named "FOO" maps to
                // {"$Oracle.Procedure.HR", "FOO.pls"}.
                if (n2 instanceof PlSqlNode) {
                    String packageName;
                    PlSqlNode dbNode = (PlSqlNode) n2;
                    String type = dbNode.getObjectType();
                    // Capitalizes the first letter and lowercases the rest; an empty type string
                    // would make substring throw.
                    type = type.substring(0, 1).toUpperCase() + type.substring(1).toLowerCase();
                    packageName = "$Oracle." + type + "." + dbNode.getSchemaName();
                                            
                    return new String[] {packageName, dbNode.getObjectName() + ".pls"};
                } else {
                    return super.node_to_packageAndFile(n2);
                }
            }
        };
        execution.setLabelOverride(Messages.getString("RemoteDebug.2"));
        execution.setStopInChrome(false);
        execution.getValue("Database", null, "DatabaseRunHelper");
        
        execution.start();
    }

    /**
     * Reuses the project's configuration named "Remote Debug", or creates it if none exists. The
     * remote-listen settings below are written on every call, so an existing configuration is
     * reset to them.
     */
    public static RunConfiguration getRemoteDebugConfiguration(Workspace workspace, Project project)
    {
        String name = "Remote Debug";
        RunConfiguration runconfiguration = RunConfigurations.getRunConfigurationByName(project, name);
        if(runconfiguration == null)
        {
            runconfiguration = new RunConfiguration();
            runconfiguration.setName(name);
            // With a null project, the new configuration is still returned and configured but is
            // not registered anywhere.
            if(project != null)
                RunConfigurations.addRunConfiguration(project, workspace, runconfiguration);
        }
        runconfiguration.setRemoteDebuggingProfiling(true);
        runconfiguration.setRunActiveFile(false);
        HashStructure hs = runconfiguration.getProperties();
        hs.putString("remoteProtocol", "jpdalisten");
        hs.putString("RUN_PROPS", "RUN_PROPS");
        // The same "jpdalisten" protocol is also stored in a nested structure keyed by the
        // DebugConfiguration class name.
        HashStructure value = HashStructure.newInstance();
        value.putString("remoteProtocol", "jpdalisten");
        hs.putHashStructure(DebugConfiguration.class.getName(), value);
        return runconfiguration;
    }

    private String getConnectionName() {
        return getDBObject().getConnectionName();
    }


    private static boolean init = false;
}
