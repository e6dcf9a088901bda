/*
 * Configures each newly opened or reopened database session from the IDE's preferences. register
 * adds initConnection to the Connections registry as an initializer, along with a disconnect
 * cleanup listener. On a reconnect, initConnection first refreshes the navigator node and tells
 * the user. It then sets autocommit and shows login messages for foreground connections. For
 * Oracle connections it also applies version-dependent session settings, records session ids and
 * any APEX version as connection properties, applies NLS defaults and row prefetch, and runs the
 * configured login script last. A SQLException from any of these steps stops the rest and is
 * logged as a warning.
 */
package oracle.dbtools.raptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Collections;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.dialogs.LoginMessagePanel;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.scriptrunner.GuiScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionInitializer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.javatools.db.GlobalSettings;
import oracle.javatools.db.plsql.PlSqlCompilerOptions;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdbc.OracleConnection;

/**
 * Instances are created and registered from RaptorCoreAddin.initialize; the class holds no
 * per-connection state, so one instance serves every connection.
 */
final class InitializeConnectionListener {
	private static final Logger logger = Logger.getLogger(InitializeConnectionListener.class.getName());

	/**
	 * initConnection only runs once this has been called; each call adds one more initializer and
	 * one more disconnect listener to the shared Connections registry.
	 */
	void register() {
		Connections connections = Connections.getInstance();
		connections.addInitializer(new ConnectionInitializer() {

			@Override
			public void initializeConnection(ConnectionDetails details) {
				initConnection(details);
			}

		});
		connections.addConnectionDisconnectListener(ConnectionCloseCleanup.getInstance());
	}

	/**
	 * Initialize all new connections.
	 * 
	 * @param details
	 *            the details object
	 */
	public void initConnection(ConnectionDetails details) {
		final String cName = details.getQualifiedConnectionName();
		Connection connection = details.getConnection();
        Properties connectionProperties = details.getConnectionProperties();
		boolean backgroundConnection = details.isBackgroundConnection();

		Connections connections = Connections.getInstance();

		try {
		    // initialize session if reconnection
        if (details.isReconnect()) {
            // The navigator node is refreshed only when the lookup returns one, but the reconnect
            // dialog is shown in either case.
            DatabaseConnection connectionNode = Databases.getConnectionNode(cName, false);
            if (connectionNode!=null) {
                connectionNode.reopenConnection(connection);
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String title=DBDevExtensionResource.format("RECONNECT_DIALOG_TITLE",Connections.getDisplayName(cName));
                    MessageDialog.information(Ide.getMainWindow(),
                            DBDevExtensionResource.getString("RECONNECT_MESSAGE"), title,
                            null);
                }   
            };
            // The dialog must be shown on the Swing event thread, so it runs directly when already
            // there and is otherwise queued without blocking the connecting thread.
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            } else {
                SwingUtilities.invokeLater(runnable);
            }
        }
			connection.getMetaData().getUserName();
			Version dbVersion = RaptorVersionTracker.getDbVersion(connection);
			ConnectionTypeDetails typeDetails = ConnectionTypeDetails.getTypeDetails(cName, connection);
			DBConfig dbConfig = DBConfig.getInstance();

			// Autocommit is set only for connection types that report support for it, and a
			// failure here is swallowed so the rest of the setup still runs.
			if (typeDetails.isSupportsAutocommit()) {
				final boolean autoCommit = dbConfig.getBoolean("AUTOCOMMIT");
				try {
					connection.setAutoCommit(autoCommit);
				} catch (SQLException e) {
					// ignore warning
				}
			}

			// display the login messages only if they are needed
			if (!backgroundConnection) {
				// Background connections skip this step so that opening them never pops up UI.
				displayLoginMessages(connection);
			}
			
			// Store the preferred fetch size in the connection properties
			Integer preferredFetchSize = typeDetails.getPreferredFetchSize();
			// The key is stored exactly as spelled here, so any reader must use the same spelling;
			// when the type gives no fetch size, null is passed through to safePropertySetter.
			Connections.safePropertySetter(connectionProperties, "PreferfedFetchSize", preferredFetchSize != null ? preferredFetchSize.toString() : null);
			
			DBUtil dbUtil = DBUtil.getInstance(connection);

			// Every step from here to the login script applies only to Oracle connections; other
			// connections finish setup at this point.
			if (connections.isOracle(connection)) {

				// Versions below 9 get an unsupported-database notice, but setup still carries on.
				if (dbVersion.compareTo(new Version("9")) < 0) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							MessageDialog.information(Ide.getMainWindow(),
									Messages.getString("InitializeConnectionListener.2"), //$NON-NLS-1$
									Messages.getString("InitializeConnectionListener.3"), //$NON-NLS-1$
									"f1_nonsupporteddb_html"); //$NON-NLS-1$
						}
					};
					if (SwingUtilities.isEventDispatchThread()) {
						runnable.run();
					} else {
						SwingUtilities.invokeLater(runnable);
					}
				}

				// For version 11 and later, PL/Scope collection is turned on only when the
				// PLSQLSCOPE setting, trimmed and ignoring case, is ALL, and the session ids are
				// always recorded.
				if (dbVersion.compareTo(new Version("11")) >= 0) {
					// enable PL/Scope identifier collection if configured
					String plsqlScope = dbConfig.getString("PLSQLSCOPE");
					if (plsqlScope != null && "ALL".equalsIgnoreCase(plsqlScope.trim())) { //$NON-NLS-1$
						dbUtil.execute("alter session set PLSCOPE_SETTINGS='identifiers:all'", //$NON-NLS-1$
								Collections.emptyList());
					}

					// record SESSIONID and SID in the connection properties
					connections.putProperty(connection, "SESSIONID", dbUtil.executeReturnOneCol( //$NON-NLS-1$
							"select sys_context('USERENV','SESSIONID') from dual", Collections.emptyList())); //$NON-NLS-1$
					// The raw EMPTY_LIST behaves the same as emptyList(): the query takes no bind
					// values.
					connections.putProperty(connection, "SID", dbUtil.executeReturnOneCol( //$NON-NLS-1$
							"select sys_context('USERENV','SID') from dual", Collections.EMPTY_LIST)); //$NON-NLS-1$
				}
				// For version 10 and later, the configured PLSQLOPTIMLEVEL string goes straight
				// into the statement.
				if (dbVersion.compareTo(new Version("10")) >= 0) {
					dbUtil.execute("alter session set PLSQL_OPTIMIZE_LEVEL=" + dbConfig.getString("PLSQLOPTIMLEVEL"), //$NON-NLS-1$ //$NON-NLS-2$
							Collections.<String>emptyList());
				}
				// For non-TimesTen databases at version 11 or lower, the boolean is concatenated
				// as text; an optimize level of 1 gives PLSQL_DEBUG=true and a level of 2 gives
				// false.
				if (!connections.isTimesTen(cName) && dbVersion.compareTo(new Version("11")) <= 0) {
					dbUtil.execute("alter session set PLSQL_DEBUG=" + (dbConfig.getInt("PLSQLOPTIMLEVEL") < 2), //$NON-NLS-1$ //$NON-NLS-2$
							Collections.<String>emptyList());
					
				}

				// The compiler warning options come from the global IDE preferences, not from
				// per-connection settings.
				final PlSqlCompilerOptions plSqlCompilerOptions = GlobalSettings
						.createGlobalSettings(Preferences.getPreferences()).getPlSqlCompilerOptions();
				// apply the setting for all warning categories
				if ( plSqlCompilerOptions.getWarningValue(PlSqlCompilerOptions.WarningCategory.ALL)!=null) {
					// Each category with a non-null value is lowercased and sent as its own ALTER
					// SESSION statement, in the order ALL, informational, severe, performance.
					dbUtil.execute("ALTER SESSION SET PLSQL_WARNINGS = '"+plSqlCompilerOptions.getWarningValue(PlSqlCompilerOptions.WarningCategory.ALL).toString().toLowerCase()+":all'",
							Collections.emptyList());
					
				}
				// apply the per-category warning settings
				if ( plSqlCompilerOptions.getWarningValue(PlSqlCompilerOptions.WarningCategory.INFORMATIONAL)!=null) {
					dbUtil.execute("ALTER SESSION SET PLSQL_WARNINGS = '"+plSqlCompilerOptions.getWarningValue(PlSqlCompilerOptions.WarningCategory.INFORMATIONAL).toString().toLowerCase()+":informational'",
							Collections.emptyList());
					
				}
				if ( plSqlCompilerOptions.getWarningValue(PlSqlCompilerOptions.WarningCategory.SEVERE)!=null) {
					dbUtil.execute("ALTER SESSION SET PLSQL_WARNINGS = '"+plSqlCompilerOptions.getWarningValue(PlSqlCompilerOptions.WarningCategory.SEVERE).toString().toLowerCase()+":severe'",
							Collections.emptyList());
					
				}
				if ( plSqlCompilerOptions.getWarningValue(PlSqlCompilerOptions.WarningCategory.PERFORMANCE)!=null) {
					dbUtil.execute("ALTER SESSION SET PLSQL_WARNINGS = '"+plSqlCompilerOptions.getWarningValue(PlSqlCompilerOptions.WarningCategory.PERFORMANCE).toString().toLowerCase()+":performance'",
							Collections.emptyList());
					
				}
 
					// record the APEX version if APEX is installed
					if (!dbUtil.executeReturnOneCol(
							"select count(1) from all_objects where object_name = ?", //$NON-NLS-1$
							Collections.singletonList("APEX_RELEASE")).equals("0")) {
						// This is reached only when all_objects lists an object named
						// APEX_RELEASE; the count comes back as a string and is compared against
						// "0".
						String apexVersion = dbUtil.executeReturnOneCol("select  version_no from apex_release", //$NON-NLS-1$
								Collections.emptyList());
						// A null version_no leaves the APEX_VERSION property unset.
						if (apexVersion!= null) {
							connections.putProperty(connection, "APEX_VERSION", new Version(apexVersion)); //$NON-NLS-1$
						}
					}

				// When no provider is found for the connection, the NLS defaults are skipped.
				DefaultNLSProvider provider = NLSProvider.getProvider(connection);
				if (provider != null) {
					// apply the configured NLS defaults
					provider.updateDefaults(dbConfig.getNLSMap());
					provider.initConnection();
				}
				// Row prefetch is set only when the connection is an OracleConnection instance,
				// using the ARRAYFETCHSIZE preference.
				if (connection instanceof OracleConnection) {
					((OracleConnection) connection).setDefaultRowPrefetch(dbConfig.getInt("ARRAYFETCHSIZE"));
				}
				// The login script runs last, so it sees every session setting applied above.
				runLoginSql(cName);
			}
		} catch (SQLException e) {
			// The first stack frame is used as the log message.
			logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	private void checkDisplayWarnings(final Connection conn) throws SQLException {
		if (Connections.getInstance().isOracle(conn)) {
			final SQLWarning warning = conn.getWarnings();
			if (warning != null && warning.getErrorCode() != 17110) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						SQLErrorDialog.showWarningDialog(Connections.getInstance().getConnectionName(conn), null,
								warning);
					}
				});
			}
		}
	}

	/**
	 * Does nothing for non-Oracle connections; any SQLException propagates into initConnection's
	 * handler.
	 */
	private static void displayLoginMessages(final Connection connection) throws SQLException {
		if (Connections.getInstance().isOracle(connection)) {
			LoginMessagePanel.displayLoginMessages(Connections.getInstance().getConnectionName(connection), connection);
		}
	}
	
	/**
	 * Runs the configured login script only when GLOGIN is enabled, the configured path is
	 * non-empty and the file exists. During the run the script context's source reference is set
	 * to the file's canonical path, and it is restored afterwards.
	 */
	private void runLoginSql(String connectionName) {
		DBConfig dbConfig = DBConfig.getInstance();
		String glogin = dbConfig.getString("");
		if (dbConfig.getBoolean("GLOGIN")&&glogin!=null &&! glogin.equals("")) {
			File f = new File(dbConfig.getString(""));
			
			GuiScriptRunnerContext context = new GuiScriptRunnerContext();
			String oldSrc = context.getSourceRef();
			// Returning here happens before the try, so the source reference has not yet been
			// changed and needs no restoring.
			if (!f.exists()) return;
			try {
				context.setSourceRef(f.getCanonicalPath());
				ScriptUtils.runAsScript(new FileInputStream(f),connectionName,context);
				// mark glogin as run for this connection
				Connections.getInstance().getConnectionInfo(connectionName).put("GLOGIN", context); 
				return;
			} catch (FileNotFoundException e) {
				logger.fine("No "+dbConfig.getString("")+" found");
			} catch (IOException e) {
				logger.fine("No "+dbConfig.getString("")+" found");
			} catch (SecurityException e) {
				logger.fine("No "+dbConfig.getString("")+" found");
			} finally {
				// Restores the previous source reference on success and on each handled exception.
				context.setSourceRef(oldSrc);
			}
		}
	}
}
