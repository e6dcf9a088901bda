/*
 * Sets up the database core when the IDE add-in starts. It loads the DB and bind configuration
 * from preferences and registers listeners for changes to the preference structure. It also
 * configures the result formatter's limits, the providers for the tnsnames directory and SQLPATH,
 * message logging and connection support. It then registers the connection initializer, the
 * disconnect listeners and the NLS provider lookup. Connection support is installed before the
 * initializer is registered.
 */
package oracle.dbtools.raptor;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.ConnectionSupport;
import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.raptor.config.BindConfig;
import oracle.dbtools.raptor.config.ConfigChangeListener;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.NavigationFilterChangeListener;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.INLSSupplier;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.utils.ClosedConnectionListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DefaultProviderTnsnamesDir;
import oracle.dbtools.raptor.utils.IdeMessageLogger;
import oracle.dbtools.raptor.utils.MessageLogging;
import oracle.dbtools.raptor.utils.RaptorConnectionSupport;
import oracle.dbtools.raptor.utils.RaptorDbDisconnectListener;
import oracle.dbtools.raptor.utils.SQLExceptionListenerRegistry;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.ide.Addin;
import oracle.ide.Ide;
import oracle.ide.config.ClientSetting;
import oracle.ide.config.IdeSettings;
import oracle.ide.config.Preferences;
import oracle.javatools.db.DBException;
import oracle.javatools.db.ora.OracleDatabaseFactory;

public class RaptorCoreAddin implements Addin {

  /**
   * Obtained through getInstance and added to the Connections registry during initialize.
   */
  private RaptorDbDisconnectListener m_disconnectListener =  RaptorDbDisconnectListener.getInstance(); 

  @Override
  public void initialize() {
	  Preferences preferences = Preferences.getPreferences();

	  DBConfig dbConfig = DBConfig.getInstance(preferences);
	  BindConfig bindConfig = BindConfig.getInstance(preferences);
	  IdeSettings ideSettings = Ide.getSettings();
	  ClientSetting clientSetting = ClientSetting.findOrCreate("oracle.sqldeveloper");//$NON-NLS-1$
	  // When the client setting already holds a DBConfig, it is written back under the same key
	  // and the current preference-backed instance is stored as legacy data; BindConfig below
	  // follows the same pattern.
	  DBConfig dbcfg = (DBConfig) clientSetting.getData("DBConfig"); //$NON-NLS-1$
	  if (dbcfg != null) {
	    clientSetting.putData("DBConfig", dbcfg);
	    ideSettings.putLegacyData("DBConfig", dbConfig); //$NON-NLS-1$
	  }

	  BindConfig bindConfg = (BindConfig) clientSetting.getData("BindConfig"); //$NON-NLS-1$
	  if (bindConfg != null) {
	    clientSetting.putData("BindConfig", bindConfg);//$NON-NLS-1$
	    ideSettings.putLegacyData("BindConfig", bindConfig); //$NON-NLS-1$
	  }

	  // listen for preference structure changes
	  preferences.addStructureChangeListener(new ConfigChangeListener()); 
	  preferences.addStructureChangeListener(new NavigationFilterChangeListener()); 

	  // ResultSetFormatter needs to be set the max number of rows
	  ResultSetFormatter.setMaxRows(dbConfig.getInt("MAXSCRIPTROWS"));

	  // and the max number of lines
	  ResultSetFormatter.setMaxLines(dbConfig.getInt("MAXSCRIPTLINES"));

	  // providers for the tnsnames directory and the SQLPATH
	  TNSHelper.setProvideTnsnamesDir(new DefaultProviderTnsnamesDir());
	  SQLPLUSUtil.setSqlpathProvider(new DefaultProviderForSQLPATH());

	  // The message logger and connection support are installed before the initializer is
	  // registered.
	  initConnectionStore();
	  InitializeConnectionListener initConnectionListener = new InitializeConnectionListener();
	  initConnectionListener.register();
	  initSettings(clientSetting);
	  
	  Connections connections = Connections.getInstance();
	  connections.addConnectionDisconnectListener(m_disconnectListener);
	  SQLExceptionListenerRegistry.addListener(new ClosedConnectionListener());
	  
	  // Both lookups resolve the provider through ConnectionTypeDetails, passing an empty
	  // connection name.
	  NLSProvider.setNLSSupplier(new INLSSupplier() {

		@Override
		public DefaultNLSProvider getNLSProvider(Connection conn) {
			return ConnectionTypeDetails.getTypeDetails("", conn).getNLSProvider(conn);
		}

		@Override
		public DefaultNLSProvider getNLSProvider(String connectionName) {
			Connection conn = null;
			try {
				conn = Connections.getInstance().getConnection(connectionName);
			} catch (DBException e) {
				// If getConnection throws, conn stays null and that null is what gets passed to
				// getTypeDetails.
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
			return ConnectionTypeDetails.getTypeDetails("", conn).getNLSProvider(conn);
		}
		  
	  });
  }

  private void initConnectionStore() {
    MessageLogging.setMessageLogger(new IdeMessageLogger());
    ConnectionSupport.setConnectionSupportImplementation(RaptorConnectionSupport.getInstance());
  }
  
  private void initSettings(ClientSetting clientSetting) {
    // Sets the factory-wide autocommit default to false; the per-connection AUTOCOMMIT preference
    // is applied separately by InitializeConnectionListener.
    OracleDatabaseFactory.setDefaultAutocommit(false);
  }

}
