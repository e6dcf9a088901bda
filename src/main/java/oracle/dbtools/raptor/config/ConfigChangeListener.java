/*
 * Keeps runtime state in step with preference changes. The constructor registers a connection
 * listener that maintains m_openConns, the names of currently open connections.
 * structureValuesChanged first scans every change: it applies formatter limits, auto-commit and
 * the TNS directory at once, and collects NLS, PL/Scope, PL/SQL optimize and warning settings. If
 * any of those were seen, it then applies them to each open connection, altering the session
 * directly or, for NLS, queuing a background task through updateNLSValues.
 */
package oracle.dbtools.raptor.config;

import oracle.dbtools.raptor.Messages;
import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;
import oracle.javatools.db.plsql.PlSqlCompilerOptions;

/**
 * Preference Listener handles when preferences change.
 */
public class ConfigChangeListener extends StructureChangeListener {
  /**
   * Names of connections opened and not yet closed, as reported by the listener below; these are
   * the sessions that receive session settings.
   */
  Collection<String> m_openConns = new HashSet<String>();
  private static final Logger LOGGER = Logger.getLogger(ConfigChangeListener.class.getName());

  public ConfigChangeListener() {
    oracle.dbtools.raptor.utils.Connections.getInstance().addConnectionListener(new ConnectionListener() {
      @Override
      public void connectionAdded(ConnectionEvent connevt) {

      }

      @Override
      public void connectionRemoved(ConnectionEvent connevt) {
      }

      @Override
      public void connectionRenamed(ConnectionEvent connevt) {
      }

      @Override
      public void connectionModified(ConnectionEvent connevt) {
      }

      @Override
      public void connectionClosed(ConnectionEvent connevt) {
        // Open and close events add and remove the name in a set, so a repeated open keeps a
        // single entry.
        m_openConns.remove(connevt.getConnectionName());
      }

      @Override
      public void connectionOpened(ConnectionEvent connevt) {
        m_openConns.add(connevt.getConnectionName());
      }
    });
  }

  public void structureValuesChanged(StructureChangeEvent structureChangeEvent) {
    Map<String, String> nlsSettings = null;
    String optimizerLevel = "";
    String plsqlscopeLevel = null;
    String plsqlOptimLevel = null;
    String warningsAllLevel = null;
    String warningsInformationalLevel = null;
    String warningsSevereLevel = null;
    String warningsPerformanceLevel = null;
    boolean setCompileOptions = false;
    for (ChangeInfo changeInfo : structureChangeEvent.getChangeDetails()) {
      // Changes of type 2 are skipped; all others are routed by their property name.
      if (changeInfo.getChangeType() != 2) {
        String key = changeInfo.getPropertyLocalName();
        // now set config values on cache
        if ("MAXSCRIPTROWS".equals(key)) { //$NON-NLS-1$
          ResultSetFormatter.setMaxRows(changeInfo.getNewValueAsInt());
        } else if ("MAXSCRIPTLINES".equals(key)) { //$NON-NLS-1$
          ResultSetFormatter.setMaxLines(changeInfo.getNewValueAsInt());
        } else if (key.startsWith("NLS_")) { //$NON-NLS-1$
          // Every NLS_ key goes into one map, so several NLS changes in a single event are applied
          // together per connection.
          if (nlsSettings == null) {
            nlsSettings = new HashMap<String, String>();
          }
          nlsSettings.put(key, changeInfo.getNewValueAsString());
          setCompileOptions = true;
        } else if ("AUTOCOMMIT".equals(key) || "ARRAYFETCHSIZE".equals(key)) {
          // Both keys re-read AUTOCOMMIT from the current config instead of using the changed
          // value, so an ARRAYFETCHSIZE change also re-applies the current auto-commit setting.
          RaptorDBAddin.setAutoCommit(DBConfig.getInstance().getBoolean("AUTOCOMMIT"));
        } else if ("PLSQLSCOPE".equalsIgnoreCase(key)) { //$NON-NLS-1$
          plsqlscopeLevel = changeInfo.getNewValueAsString();
          setCompileOptions = true;
        } else if ("PLSQLOPTIMLEVEL".equals(key)) { //$NON-NLS-1$
          plsqlOptimLevel = changeInfo.getNewValueAsString();
          setCompileOptions = true;
        } else if (PlSqlCompilerOptions.WarningCategory.ALL.name().equals(key)) {
          warningsAllLevel = changeInfo.getNewValueAsString();
          setCompileOptions = true;
        } else if (PlSqlCompilerOptions.WarningCategory.INFORMATIONAL.name().equals(key)) {
          warningsInformationalLevel = changeInfo.getNewValueAsString();
          setCompileOptions = true;
        } else if (PlSqlCompilerOptions.WarningCategory.SEVERE.name().equals(key)) {
          warningsSevereLevel = changeInfo.getNewValueAsString();
          setCompileOptions = true;
        } else if (PlSqlCompilerOptions.WarningCategory.PERFORMANCE.name().equals(key)) {
          warningsPerformanceLevel = changeInfo.getNewValueAsString();
          setCompileOptions = true;
        } else if ("TNS_NAMES_DIR".equals(key)){ //$NON-NLS-1$
        	// Marks TNS data dirty; no session is touched for this key.
        	TNSHelper.forceDirty();
        }
      }
    }

    // SESSION CHANGES
    if (setCompileOptions) {
      // apply to all open connections
      Connections conns = Connections.getInstance();
      // Values were gathered over the whole event, so if the same key appeared twice, only its
      // last value is applied here.
      Iterator<String> it = m_openConns.iterator();
      while (it.hasNext()) {
        String cName = it.next();
        try {
          // A failure for one connection, such as a lookup or SQL error, is caught below and
          // logged. That connection's remaining statements are skipped, and the loop continues
          // with the next name.
          Connection conn = conns.getConnection(cName);
          DBUtil dbUtil = DBUtil.getInstance(conn);
          // The major version gates which statements are issued: PL/Scope only from 11, the
          // optimize level only from 10.
          int majorVersion = conn.getMetaData().getDatabaseMajorVersion();

          if (nlsSettings != null) {
            updateNLSValues(cName, nlsSettings);
          }
          // The level is lowercased into the setting, so a value of ALL yields
          // PLSCOPE_SETTINGS='identifiers:all'.
          if (plsqlscopeLevel != null && majorVersion >= 11) {
            dbUtil.execute("alter session set PLSCOPE_SETTINGS='identifiers:" //$NON-NLS-1$
                + plsqlscopeLevel.toLowerCase() + "'", Collections.emptyList() //$NON-NLS-1$
            );
          }

          if (plsqlOptimLevel != null) {
            if (majorVersion >= 10)
              dbUtil.execute("alter session set PLSQL_OPTIMIZE_LEVEL=" //$NON-NLS-1$
                  + plsqlOptimLevel, Collections.emptyList());
            // PLSQL_DEBUG is true when the optimize level is below 2, on non-TimesTen connections
            // with major version 11 or lower: level 1 gives PLSQL_DEBUG=true, level 2 gives false.
            // A non-numeric level makes parseInt throw, which is caught and logged.
            if (!conns.isTimesTen(conn) && majorVersion <= 11) {
              dbUtil.execute("alter session set PLSQL_DEBUG=" + (Integer.parseInt(plsqlOptimLevel) < 2), Collections.emptyList()); //$NON-NLS-1$
            }
          }
          if (warningsAllLevel != null) {
            // Each category gets its own statement with the lowercased level before the category
            // name, so ENABLE for ALL becomes 'enable:all'. They run in the order all,
            // informational, severe, performance.
            dbUtil.execute("ALTER SESSION SET PLSQL_WARNINGS = '" + warningsAllLevel.toLowerCase() + ":all'", Collections.emptyList());
          }
          if (warningsInformationalLevel != null) {
            dbUtil.execute("ALTER SESSION SET PLSQL_WARNINGS = '" + warningsInformationalLevel.toLowerCase() + ":informational'", Collections.emptyList());
          }
          if (warningsSevereLevel != null) {
            dbUtil.execute("ALTER SESSION SET PLSQL_WARNINGS = '" + warningsSevereLevel.toLowerCase() + ":severe'", Collections.emptyList());
          }
          if (warningsPerformanceLevel != null) {
            dbUtil.execute("ALTER SESSION SET PLSQL_WARNINGS = '" + warningsPerformanceLevel.toLowerCase() + ":performance'", Collections.emptyList());
          }
        } catch (Exception e) {
          // Uses the first stack frame as the message and logs the exception with it.
          LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
      }
    }

  }

  /**
   * Queues a status-bar background task that pushes the NLS map into the connection's NLS provider
   * as new defaults and then re-initializes the connection. When no provider exists for the name,
   * nothing is queued.
   */
  private void updateNLSValues(final String cName, final Map<String, String> nlsSettings) {
    DefaultNLSProvider provider = NLSProvider.getProvider(cName);

    final DefaultNLSProvider fprovider = provider;

    DatabaseQueryTask<Void> task = new DatabaseQueryTask<Void>(Messages.getString("ConfigChangeListener.2"), IRaptorTaskRunMode.IDE_STATUSBAR, false,
        false) {

      @Override
      public String getConnectionName() {
        return cName;
      }

      public String getQuery() {
        return Messages.getString("ConfigChangeListener.3"); //$NON-NLS-1$
      }

      @Override
      protected Void doWork() throws TaskException {
        // The provider was captured before queuing; this check repeats the guard at the call site.
        if (fprovider != null) {
          fprovider.updateDefaults(nlsSettings);
          fprovider.initConnection();
        }
        return null;
      }
    };
    if (provider != null) {
      RaptorTaskManager.getInstance().addTask(task);
    }
  }

}
