/*
 * Runs a query through initialize, prepare, execute and load while letting another thread cancel
 * it at any stage. process runs processWork on the caller's thread or in a background task whose
 * cancel hook calls cancelWork. Both threads share the state field and the statement. Every state
 * change goes through transitState under the object's monitor. Subclasses supply the statement and
 * load rows, and clearData is called on any cancel or failure.
 */
package oracle.dbtools.raptor.controls.display;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.utils.Connections;

public abstract class CancellableQuery {
		
	/**
	 * States advance from READY through PREPARING, EXECUTING and LOADING to FINISHED and COMPLETE.
	 * CANCELLED can be entered from PREPARING, EXECUTING or LOADING and leads to FINISHED.
	 */
	private enum State {
		// initial state
		READY,
		// processWork() in progress
		PREPARING,
		// prepareStatement() was called without finding that the work was cancelled
		EXECUTING,
		// executeQuery() was called without finding that the work was cancelled
		LOADING,
		// cancelWork() was called while work was still in progress
		CANCELLED,
		// work in process is permanently finished
		FINISHED,
		// processWork() has terminated and released its resources
		COMPLETE;
	}
	
	// Defines the template for querying and displaying the data.
	
	protected abstract void initialize(Connection conn) throws SQLException;

	protected abstract PreparedStatement prepareStatement(Connection connnection) throws SQLException;

	// Load the page of data for display in the view.
	protected abstract void loadData(ResultSet resultSet) throws SQLException;
	
	protected abstract void clearData();

	protected abstract void handleException(Exception e);

	/**
	 * Turns false once cancelWork moves the state off LOADING, so a loadData that polls it can
	 * stop early.
	 */
	protected boolean continueLoading() {
		return state == State.LOADING;
	}

	private boolean refreshInTask;

	/**
	 * Assigned before the state reaches EXECUTING, so cancelWork on another thread can cancel the
	 * running statement.
	 */
	private PreparedStatement stmt = null;
	
	/**
	 * Volatile so continueLoading can read it without the monitor; it is written only inside
	 * transitState.
	 */
	private volatile State state = State.READY;
	
	public CancellableQuery() {
		this(true);
	}
	
	public CancellableQuery(boolean refreshInTask) {
		this.refreshInTask = refreshInTask;
	}
	
	/**
	 * With refreshInTask false, the work blocks the caller and no cancel hook is installed.
	 */
	public void process(final Connection c) {
		if (refreshInTask) {
			RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("ResultSetTableModel.8"), true, IRaptorTaskRunMode.MODAL_OPTIONAL) { //$NON-NLS-1$
				@Override
				public boolean cancel() {
					cancelWork();
					
					return true;
				}
				
				@Override
				protected Void doWork() throws TaskException {
					processWork(c);
					
					return null;
				}
			};
			
			RaptorTaskManager.getInstance().addTask(task);
		} else {
			processWork(c);
		}
	}

	private void processWork(final Connection conn) {
		try {
			ResultSet resultSet = null;
			
			// Throws IllegalStateException unless the state is READY, and nothing sets READY
			// again, so each instance can be processed once.
			transitState(1, State.READY, State.PREPARING);
			
			if (Connections.getInstance().lock(conn, true)) {
				try {
					initialize(conn);
					
					stmt = prepareStatement(conn);
					
					if (stmt != null) {
						// Each transition also reveals a cancel. At step 2, CANCELLED becomes
						// FINISHED and the query never executes. At step 3, the cancel came during
						// executeQuery, so tidyFailedCancel runs. At step 4, the loaded data is
						// cleared.
						if (transitState(2, State.PREPARING, State.EXECUTING,
                                                                     State.CANCELLED, State.FINISHED) == State.PREPARING) {
							resultSet = stmt.executeQuery();
							
							if (transitState(3, State.EXECUTING, State.LOADING,
                                                                             State.CANCELLED, State.FINISHED) == State.EXECUTING) {
								loadData(resultSet);
								
								if (transitState(4, State.LOADING, State.FINISHED,
                                                                                 State.CANCELLED, State.FINISHED) == State.CANCELLED) {
									clearData();
								}
							} else {
									tidyFailedCancel(conn);
							}
						}
					} else {
						// No statement means nothing to run; the state stays PREPARING until step
						// 9.
						clearData();
					}
				} catch (SQLException e) {
					clearData();
					
					// Code 1013 is handled as a cancel result; the state must already be CANCELLED
					// or transitState throws. Other errors finish the current state and go to
					// handleException, except code 17104.
					if (e.getErrorCode() == 1013) {
						transitState(5, State.CANCELLED, State.FINISHED);
					} else {
						transitState(6, State.PREPARING, State.FINISHED,
                                                             State.EXECUTING, State.FINISHED, State.LOADING, State.FINISHED,
                                                             State.CANCELLED, State.FINISHED);
						
		
						if (e.getErrorCode() != 17104) {
							handleException(e);
						}
					}
				} catch (Exception e) {
					clearData();
					
					transitState(7, State.PREPARING, State.FINISHED,
                                                     State.EXECUTING, State.FINISHED, State.LOADING, State.FINISHED,
                                                     State.CANCELLED, State.FINISHED);
					
					handleException(e);
				} finally {
					try {
						// Result set and statement are closed in separate try blocks, so a failure
						// on one still closes the other and unlocks the connection.
						if (resultSet != null) {
							resultSet.close();
						}
					} catch (SQLException e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
					
					try {
						if (stmt != null) {
							stmt.close();					
							stmt = null;
						}
					} catch (SQLException e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
					
					Connections.getInstance().unlock(conn);
				}
			} else if (transitState(8, State.PREPARING, State.FINISHED,
                                                State.CANCELLED, State.FINISHED) == State.PREPARING) {
				// When the lock is refused, data is cleared only if a cancel has not already done
				// so.
				clearData();
			}
			
			// Every state maps to COMPLETE here, which wakes a waitForCancel task blocked on the
			// monitor.
			transitState(9, State.PREPARING, State.COMPLETE,
                             State.EXECUTING, State.COMPLETE, State.LOADING, State.COMPLETE,
                             State.READY, State.COMPLETE,
                             State.CANCELLED, State.COMPLETE,
                             State.FINISHED, State.COMPLETE);
		} catch (RuntimeException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			
			throw e;
		}
	}

	/**
	 * Every state is listed, so this never throws. From PREPARING the data is cleared. From
	 * EXECUTING the statement is cancelled, the data is cleared, and a modal wait runs until
	 * COMPLETE. From LOADING only the state changes.
	 */
	private void cancelWork() {
		State oldState = transitState(10, State.PREPARING, State.CANCELLED,
                                              State.EXECUTING, State.CANCELLED,
                                              State.LOADING, State.CANCELLED,
                                              State.READY, State.READY,
                                              State.CANCELLED, State.CANCELLED,
                                              State.FINISHED, State.FINISHED,
                                              State.COMPLETE, State.COMPLETE);

		if (oldState == State.PREPARING) {
			clearData();
		} else if (oldState == State.EXECUTING) {
			try {
				stmt.cancel();
			} catch (Exception e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
			
			clearData();
	
			waitForCancel();
		}
	}
	
	private void waitForCancel() {
		RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("CancellableQuery.1"), true, IRaptorTaskRunMode.MODAL) { //$NON-NLS-1$
			@Override
			protected Void doWork() throws TaskException {
				synchronized (CancellableQuery.this) {
					while (CancellableQuery.this.state != State.COMPLETE) {
						try {
							// Woken by transitState's notify on entering COMPLETE, or every 5000
							// ms to recheck; interrupts are ignored.
							CancellableQuery.this.wait(5000);
						} catch (InterruptedException e) {
							
						} catch (Throwable e) {
							Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
						}
					}
				}
				
				return null;
			}
		};
		
		task.setCancellable(false);

		RaptorTaskManager.getInstance().addTask(task);
	}

	/**
	 * args holds from-to pairs; the first pair matching the current state is applied and its from
	 * state returned. Example: in EXECUTING, step 3's pairs set LOADING and return EXECUTING. No
	 * match throws IllegalStateException; step only labels the log.
	 */
	private State transitState(final int step, State... args) {
		State matchState = null;
		
		synchronized (CancellableQuery.this) {
			for (int i = 0; i < args.length; i += 2) {
				if (state == args[i]) {
					state = args[i + 1];	
					matchState = args[i];
					
					if (state == State.COMPLETE && matchState != State.COMPLETE) {
						CancellableQuery.this.notify();
					}
					
					break;
				}
			}
		}
		
		if (matchState == null) {
			throw new IllegalStateException();
		}
		
		Logger.getLogger(getClass().getName()).log(Level.FINEST, "[" + step + "] " + matchState + " --> " + state); //$NON-NLS-1$ //$NON-NLS-2$
		
		return matchState;
	}

	/**
	 * Runs a throwaway query on the same connection and reads every row, swallowing any
	 * SQLException.
	 */
	private void tidyFailedCancel(Connection conn) {
		try {
			PreparedStatement stmt = conn.prepareStatement("SELECT * FROM DUAL"); //$NON-NLS-1$
			
			try {
				ResultSet rs = stmt.executeQuery();

				while (rs.next()) {}
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
		}
	}
}
