/*
 * Builds the Swing content of the status view for one connection and runs instance startup and
 * shutdown. refresh clears jp and rebuilds it for the case it finds. With no node or a non-Oracle
 * connection it shows a label. When the instance is up, it shows memory and tablespace panels plus
 * a refresh button if the dba query answers YES, and a label otherwise. The buttons hand stopDb or
 * startDb to a progress runner, whose doWork changes the instance state and then calls refresh
 * again.
 */
package oracle.dbtools.raptor.status;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;
import java.util.Collections;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.controls.progress.DelayedProgressRunnable;
import oracle.dbtools.raptor.controls.progress.IDelayedProgressRunnable;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;

class StatusPanel  {
	public final static String STATUS_NAME = "raptor.StatusPanel";
	public final static int STATUS_ACTION = Ide.findOrCreateCmdID(STATUS_NAME);
	
	/**
	 * Replaced on each refresh that builds the full view. The refresh button's listener reads
	 * these fields at click time.
	 */
	private TableSpacePanel tp;
	private MemoryPanel mp;
	private JPanel jp = new JPanel();
	
	/**
	 * Loaded together by setupSql. A null up_sql means neither has been loaded yet.
	 */
	private String dba_sql;
	private String up_sql;
	private StatusNode mNode;
	
	/**
	 * Opens its own connection from the stored connection properties instead of using the shared
	 * connection. It then follows the JDBC shutdown sequence: an IMMEDIATE shutdown, close and
	 * dismount the database, and finally a FINAL shutdown to complete it. Any exception goes to
	 * ExceptionHandler. mNode must be non-null, which holds because the button that leads here is
	 * only built once a node is set.
	 */
	private void shutdown() {
		try {
			Connections conns = Connections.getInstance();
			Properties connInfo = conns.getConnectionInfo(mNode.getConnName());  
			
			String customUrl = connInfo.getProperty("customUrl");
		      String Euser = connInfo.getProperty("user");
		      String Epassword = connInfo.getProperty("password");

		      // set up the database connection
		      OracleDataSource ods = new OracleDataSource();
		      Properties prop = new Properties();
		      prop.setProperty("user",  Euser);
		      prop.setProperty("password",  Epassword);
		      prop.setProperty("internal_logon",  Messages.getString("StatusPanel.6")); //$NON-NLS-1$
		      ods.setConnectionProperties(prop);
		      ods.setURL(customUrl);
		      OracleConnection conn = (OracleConnection) ods.getConnection();
			try {
		
			conn.shutdown( OracleConnection.DatabaseShutdownMode.IMMEDIATE );
			
			Statement s = conn.createStatement();
			s.executeUpdate("ALTER DATABASE CLOSE NORMAL"); //$NON-NLS-1$
			s.executeUpdate("ALTER DATABASE DISMOUNT"); //$NON-NLS-1$
			s.close();
			
			conn.shutdown( OracleConnection.DatabaseShutdownMode.FINAL );
			conn.close();
			} finally {
				conn.close();
			}
		} catch ( Exception e ) {
			ExceptionHandler.handleException( e );
		}
		
	}
	

	/**
	 * Runs shutdown and then refresh, so the panel shows the new state. doWork returns true either
	 * way, because shutdown handles its own exceptions.
	 */
	final IDelayedProgressRunnable stopDb = new IDelayedProgressRunnable() {

		@Override
		public void finish(Object result) {
		}

		@Override
		public void cancel() {
		}

		@Override
		public Object doWork() {
			shutdown();
			StatusPanel.this.refresh();
			return true;
		}

		@Override
		public void preWork() {
		}
		
	};
	
	/**
	 * Mirrors stopDb: startup runs first, then refresh rebuilds the panel for the new state.
	 */
	final IDelayedProgressRunnable startDb = new IDelayedProgressRunnable() {

		@Override
		public void finish(Object result) {
		}

		@Override
		public void cancel() {
		}

		@Override
		public Object doWork() {
			startup();
			StatusPanel.this.refresh();
			return true;

		}

		@Override
		public void preWork() {
		}
		
	};
	
	/**
	 * Starts the instance in two connections. The first uses prelim_auth so it can reach an idle
	 * instance and call startup. That connection is closed, and a second one without prelim_auth
	 * mounts and opens the database, in that order.
	 */
	private void startup() {
		try {
			Connections conns = Connections.getInstance();
			Properties connInfo = conns.getConnectionInfo(mNode.getConnName());  
			
			String customUrl = connInfo.getProperty("customUrl");
		    String Euser = connInfo.getProperty("user");
		    String Epassword = connInfo.getProperty("password");

		    // set up the database connection
		    OracleDataSource ods = new OracleDataSource();
		    Properties prop = new Properties();
		    prop.setProperty("user",  Euser);
		    prop.setProperty("password",  Epassword);
		    prop.setProperty("internal_logon",  "sysdba"); //$NON-NLS-1$ //$NON-NLS-2$
		    prop.setProperty("prelim_auth", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		    ods.setConnectionProperties(prop);
		    ods.setURL(customUrl);
		    OracleConnection conn = (OracleConnection) ods.getConnection();
			try {
		
			conn.startup( OracleConnection.DatabaseStartupMode.NO_RESTRICTION );
			conn.close();
			
			OracleDataSource ods2 = new OracleDataSource();
			Properties prop2 = new Properties();
			prop2.setProperty("user",  Euser);
			prop2.setProperty("password",  Epassword);
			prop2.setProperty("internal_logon",  "sysdba"); //$NON-NLS-1$ //$NON-NLS-2$
			ods2.setConnectionProperties(prop2);
			ods2.setURL(customUrl);

			conn = (OracleConnection) ods2.getConnection();

			
			
			Statement s = conn.createStatement();
			s.executeUpdate("ALTER DATABASE MOUNT"); //$NON-NLS-1$
			s.executeUpdate("ALTER DATABASE OPEN"); //$NON-NLS-1$
			s.close();
			conn.close();
			} finally {
				conn.close();
			}
		} catch ( Exception e ) {
			ExceptionHandler.handleException( e );
		}
		
	}
	private void setupSql( OracleConnection conn ) {
		// Loads the queries on the first call only. Later refreshes reuse the text fetched with
		// the first connection.
		if ( up_sql == null ) {
			MetaResource mr = new MetaResource(getClass().getClassLoader(), "/oracle/dbtools/raptor/status/StatusSql.xml");  //$NON-NLS-1$
			QueryXMLSupport qs = QueryXMLSupport.getQueryXMLSupport(mr);
			dba_sql = qs.getQuery("reg_dba", conn).getSql(); //$NON-NLS-1$
			up_sql = qs.getQuery("is_up", conn).getSql(); //$NON-NLS-1$
		}
	}
	
	/**
	 * True only when the stored role property is exactly "SYSDBA" (case-sensitive). It is false
	 * when no properties exist for the name.
	 */
	private boolean isSysDba( String name ) {
		boolean dba = false;		
		Connections conns = Connections.getInstance();
		Properties connInfo = conns.getConnectionInfo(name);
		if ( connInfo != null ) {
			dba = "SYSDBA".equals( connInfo.getProperty("role") ); //$NON-NLS-1$ //$NON-NLS-2$
		} 
		return( dba );
	}

	private boolean isOracle( String name ) {
		return( Connections.getInstance().isOracle(name) );
	}

	/**
	 * Errors are turned off just for this query and then turned back on. Only an exact "YES"
	 * counts, so null or any other answer gives false.
	 */
	private boolean isDba( OracleConnection conn ) {
		DBUtil dbu = DBUtil.getInstance( conn );
		dbu.setRaiseError(false);
		String dba = dbu.executeReturnOneCol(dba_sql, Collections.emptyList());
		dbu.setRaiseError(true);
		return( "YES".equals(dba) );
	}

	/**
	 * Same pattern as isDba. A failed or empty answer reads as "not up", which sends refresh to
	 * the startup or DB_DOWN branch.
	 */
	private boolean isUp( OracleConnection conn ) {
		DBUtil dbu = DBUtil.getInstance( conn );
		dbu.setRaiseError(false);
		String up = dbu.executeReturnOneCol(up_sql, Collections.emptyList());
		dbu.setRaiseError(true);
		return( "YES".equals(up) );
	}

	JPanel getPanel() {
		return( jp );
	}
	
	void setNode( StatusNode node ) {
		// An identity check, so handing in the same node again does not rebuild the panel.
		if ( mNode != node ) {
			mNode = node;
			refresh();
		}
	}
	
	private void refresh() {
		// The content is rebuilt from scratch on every call, dropping any components and listeners
		// built by a previous refresh.
		jp.removeAll();
		jp.setLayout( new GridBagLayout() );
		String name = mNode != null ? mNode.getConnName() : null;
		if ( mNode == null || !isOracle( name ) ) {
			JLabel jl = new JLabel( StatusPanelArb.getString("ORACLE_ONLY")); //$NON-NLS-1$
			jp.add(jl,
					new GridBagConstraints(0, 0, 1, 1, .5, .5,
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
							0));
			return;
		}
		try {
			// Stays true for the whole build and is reset in finally, including on the catch
			// path's return. The early return above happens before it is set.
			ConnectionSelectorUI.SELECTOR_ACTIVE = true;
			// If this lookup or the queries throw, the catch below picks between a startup button
			// and the DB_DOWN label, just as the "not up" branch does.
			final OracleConnection conn = (OracleConnection)Connections.getInstance().getConnection(name);
			setupSql(conn);
			if ( isUp(conn) ) {
				if ( isDba( conn ) ) {
					// Layout: memory panel at cell (0,0), refresh button at (1,0), shutdown button
					// at (2,0). The tablespace grid sits in row 1, spans all three columns and
					// fills both directions.
					mp = new MemoryPanel( conn );
					jp.add(mp.getPanel(),
							new GridBagConstraints(0, 0, 1, 1, 0, 0,
									GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0,
									0));
					tp = new TableSpacePanel(name);
					jp.add(tp.getPanel(),
							new GridBagConstraints(0, 1, 3, 1, .1, 1,
									GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0,
									0));
					
					JButton refresh = new JButton(Messages.getString("StatusPanel.5")); //$NON-NLS-1$
					refresh.addActionListener(
							new ActionListener() {

								@Override
								public void actionPerformed(ActionEvent e) {
									tp.refresh();
									mp.refresh();
								}});
					jp.add(refresh,
							new GridBagConstraints(1, 0, 1, 1, 0, 0,
									GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(
											0, 20, 0, 0), 0, 0));
					
				} else {
					jp.add(new JLabel( StatusPanelArb.getString("NOT_DBA")),
							new GridBagConstraints(0, 0, 1, 1, 1, 1,
									GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
									0));
				}
				
				// The shutdown button depends only on the SYSDBA role, so it appears whether or
				// not the dba query answered YES.
				if ( isSysDba( name ) ) {
					JButton shtdn = new JButton(Messages.getString("StatusPanel.28")); //$NON-NLS-1$
					shtdn.addActionListener(
							new ActionListener() {
	
								@Override
								public void actionPerformed(ActionEvent e) {
									SwingUtilities.invokeLater(new Runnable() {
	
										@Override
										public void run() {
											// run on UI thread
											DelayedProgressRunnable dpr = new DelayedProgressRunnable(Messages.getString("StatusPanel.29"), null, 500, stopDb); //$NON-NLS-1$
											dpr.setCancellable(false);
											dpr.start();
										}});
								}});
					jp.add(shtdn, new GridBagConstraints(2, 0, 1, 1, 0, 0,
									GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(
											0, 5, 0, 0), 0, 0));
				}
			} else 
			if ( isSysDba( name ) ) {
				JButton startup = new JButton( "Startup" ); //$NON-NLS-1$
				startup.addActionListener(
						new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								SwingUtilities.invokeLater(new Runnable() {

									@Override
									public void run() {
										// run on UI thread
										DelayedProgressRunnable dpr = new DelayedProgressRunnable(Messages.getString("StatusPanel.31"), null, 500, startDb); //$NON-NLS-1$
										dpr.setCancellable(false);
										dpr.start();										
									}});
							}});
				jp.add(startup,
						new GridBagConstraints(0, 0, 1, 1, 0, 0,
								GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
								0));
				
				
			} else {
				jp.add(new JLabel(StatusPanelArb.getString("DB_DOWN")),
						new GridBagConstraints(0, 0, 1, 1, 1, 1,
								GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
								0));
			}
			
		} catch ( Exception e ) {
			// The same choice as in the "not up" branch, made when connecting or querying failed.
			if ( isSysDba( name ) ) {
				JButton startup = new JButton( Messages.getString("StatusPanel.32")); //$NON-NLS-1$
				startup.addActionListener(
						new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								SwingUtilities.invokeLater(new Runnable() {

									@Override
									public void run() {
										// run on UI thread
										DelayedProgressRunnable dpr = new DelayedProgressRunnable(Messages.getString("StatusPanel.33"), null, 500, startDb); //$NON-NLS-1$
										dpr.setCancellable(false);
										dpr.start();										
									}});
							}});
				jp.add(startup,
						new GridBagConstraints(0, 0, 1, 1, 0, 0,
								GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
								0));
				
				
			} else {
				jp.add(new JLabel( StatusPanelArb.getString("DB_DOWN")),
						new GridBagConstraints(0, 0, 1, 1, 1, 1,
								GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
								0));
			}
			
			return;
		} finally {
			ConnectionSelectorUI.SELECTOR_ACTIVE = false;
			// the panel is rebuilt after Shutdown and Startup too (on the runner thread): lay it out and paint it anew
			jp.revalidate();
			jp.repaint();
		}
	}
	
}
