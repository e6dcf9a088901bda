/*
 * Fetches an HTML SQL-monitor report for the session behind a given connection and shows it in a
 * dialog. monitor starts a named background thread that reads the session id from the connection's
 * properties and runs the report query on a cloned connection. The result set and the clone are
 * closed in finally. The report text is then handed to the Swing event thread, which builds a
 * scrolling HTML pane and opens it as a dialog.
 */
package oracle.dbtools.raptor.monitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdeveloper.db.ConnectionException;

public class MonitorSql {

    /**
     * Takes the single bind variable SESSIONID and returns one row holding the report as an HTML
     * string.
     */
    private static String SQL = " select dbms_sqltune.report_sql_monitor(session_id=>:SESSIONID,report_level=>'ALL',type=>'HTML') from dual";

	public static void monitor(final String connName, final Connection conn) {

		Thread thread = new Thread() {
			@Override
			public void run() {
				String sid = (String)Connections.getInstance().getProperty(conn, "SID");
				ResultSet rs = null;
				Connection conn2 = null;
				String text = null;
				try {
					// report is fetched on a separate connection so the monitored session is not blocked
					conn2 = Connections.getInstance().cloneConnection(connName);
					Map<String, String> bindObjs= new HashMap<String, String>();
			    	bindObjs.put("SESSIONID", sid);
			    	rs=DBUtil.getInstance(conn2).executeQuery(SQL,bindObjs);
					// On a null result set the thread returns before queuing the dialog, but
					// finally still closes the clone.
					if(rs == null)
						return;
					if(rs.next()) {
						text = rs.getString(1);
					}
				} catch (ConnectionException e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING,  e.getStackTrace()[0].toString(), e);
				} catch (SQLException e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING,  e.getStackTrace()[0].toString(), e);
				} finally {
					DBUtil.closeResultSet(rs);
					if (conn2 != null)
						try {
							conn2.close();
						} catch (SQLException e) {
						}
				}
				// Copied to a final local so the anonymous Runnable can capture it. A failed query
				// or an empty result leaves it null, and the dialog still opens.
				final String text1 = text;
			    SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
				        JPanel panel = new JPanel();
				        panel.setLayout(new BorderLayout());
						JEditorPane textPane = new JEditorPane("text/html", text1);
						JScrollPane scrollPane = new JScrollPane(textPane);
						panel.add(scrollPane, BorderLayout.CENTER);
						panel.setMinimumSize(new Dimension(400,400));
						UIUtils.showPanelAsDialog(panel, Messages.getString("MonitorSql.4"), null); //$NON-NLS-1$
					}
				});
			}
		};
		thread.setName(Messages.getString("MonitorSql.5")); //$NON-NLS-1$
		thread.start();
	}
}
