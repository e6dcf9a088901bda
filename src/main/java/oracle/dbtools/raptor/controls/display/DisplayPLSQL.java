/*
 * Shows the DBMS_OUTPUT text produced by running a PL/SQL query, in a read-only HTML editor pane.
 * refresh queues a background task that locks the connection and clears the pane. It then turns on
 * server output, executes the query with its binds, reads the output back and hands it to the pane
 * on the Swing event thread. The pane is built lazily by init, which both getUI and the task call,
 * and close drops it and detaches it from its parent.
 */
package oracle.dbtools.raptor.controls.display;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;

public class DisplayPLSQL extends DisplayAdapter {
	private JEditorPane htmlPane = null;
	 
    /**
     * Synchronized so that getUI on the event thread and the background task, if they race, still
     * create only one pane.
     */
    public synchronized void init() {
        if (htmlPane == null) {
        	htmlPane = new JEditorPane();
        	htmlPane.setContentType("text/html");
        	htmlPane.setEditable(false);
        }
    }
	 
    @Override
    public JComponent getUI() {
        init();
        return htmlPane;
    }
    
    @Override 
    public void close() {
        // Nulling the field first means a later init builds a fresh pane instead of reusing the
        // detached one.
        JComponent htmlPane = this.htmlPane;
        this.htmlPane = null;
        if(htmlPane != null && htmlPane.getParent() != null)
        	htmlPane.getParent().remove(htmlPane);
        super.close();        
    }
    
	@Override
	public void refresh(boolean run) {
        RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("ResultSetTableModel.8"), true, //$NON-NLS-1$
                IRaptorTaskRunMode.MODAL_OPTIONAL) {
            private PreparedStatement refreshPstmt = null;
            private boolean refreshCancelled = false;

            @Override
            public boolean cancel() {
                // Before the statement is prepared there is nothing to cancel, so this returns
                // true without stopping anything; once it is prepared, the flag marks the coming
                // SQLException as expected.
                if (refreshPstmt != null) {
                    try {
                        refreshPstmt.cancel();
                        refreshCancelled = true;
                    } catch (SQLException e) {
                        Logger.warn(this.getClass(), e);
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected Void doWork() throws TaskException {
                init();
                // Captured in a final local so the Runnables below can use it even if close nulls
                // the field meanwhile.
                final JEditorPane pane = htmlPane;
                Connection connection = getConnection();
                // If the lock cannot be taken, nothing runs and the task ends with no message.
                if (Connections.getInstance().lock(connection)) {
                    try {
                    	SwingUtilities.invokeLater(new Runnable() {
                    		@Override
                    		public void run() {
                    			pane.setText("");
                    		}
                    	});
                        DBUtil dbu = DBUtil.getInstance(connection);
                        String query = getQuery().getSql();
                        // Carriage returns become spaces, so "begin\r\nnull;\r\nend;" is sent as
                        // "begin \nnull; \nend;".
                        if (query!=null) query = query.replaceAll("\r", " ");
                        refreshPstmt = dbu.prepareExecute(query, getBindMap());
                        if (refreshPstmt!=null) {
                            // enable server output so it can be read back after the execution
                            try (Statement s = connection.createStatement()) {s.execute("begin dbms_output.enable; end;");}
                            refreshPstmt.execute();
                            // The output buffer is read on the same connection after execute,
                            // which is why enabling it has to come before the execute.
                            final String text = dbu.getDBMSOUTPUT();
                            SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									pane.setText(text);
								}
							});
                        }
                    } catch (SQLException e) {
                        // Errors caused by a user cancel, and error code 17104, are not reported.
                        if ((!refreshCancelled) && (e.getErrorCode() != 17104)) {
                            handleException(e);
                        }
                        return null;
                    } catch (Exception e) {
                        handleException(e);
                        return null;
                    } finally {
                        // The statement is closed and the connection unlocked on every path,
                        // including errors, so other users of the connection are not left blocked.
                        try {
                            if (refreshPstmt != null) {
                                refreshPstmt.close();
                            }
                        } catch (SQLException e) {
                            Logger.ignore(this.getClass(), e);
                        }
                        Connections.getInstance().unlock(connection);
                    }
                }
                return null;
            }
        };
        // Only schedules the task, so refresh returns before the query has run.
        RaptorTaskManager.getInstance().addTask(task);
	}

	@Override
	public void addActions(List<ObjectAction> actions) {
	}

	@Override
	public void clear() {
		// Empties the pane directly on the calling thread.
		htmlPane.setText("");
	}

}
