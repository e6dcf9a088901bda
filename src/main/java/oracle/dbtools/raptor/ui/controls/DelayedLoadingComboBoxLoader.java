package oracle.dbtools.raptor.ui.controls;

import java.util.List;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.util.Logger;

/** the concrete DelayedLoadingComboBoxLoader implementation needs to implement
 * 1. getConnectionName (if it needs to use a connection)
 * 2. getComboContents
 */
public abstract class DelayedLoadingComboBoxLoader {
	/**
	 * Null until init runs, so start and addListener must not be called before init.
	 */
	private DelayedLoadingComboBoxLoader.LoaderTask _loaderTask ;
	private boolean _taskStarted ;
	
	/**
	 * @return the default connection name to use for this task
	 */
	public String getConnectionName() {
		// Null by default, meaning no connection is named.
		return null;
	}
	
	/**
	 * @return the list of items for the combo box. Invoked from a background thread context.
	 * @throws TaskException
	 */
	public abstract List<Object> getComboContents() throws TaskException ;
	
	/**
	 * Init method to be invoked internally by the Combo box population mechanism
	 */
	void init(DelayedLoadingComboBox dlb, Object defaultConMName) {
		// Each init replaces the task and clears the started flag, so the next start schedules a
		// fresh load.
		_loaderTask = new LoaderTask(dlb,defaultConMName);
		_taskStarted = false;
	}
	/**
	 * Method to be invoked internally by the Combo box population mechanism
	 */
	public void start() {
		// Repeated start calls after one init add the task only once.
		if (_taskStarted == false) {
			RaptorTaskManager.getInstance().addTask(_loaderTask);
			_taskStarted = true ;
		}
	}
	
	/**
	 * Method to be invoked (optionally) internally by the Combo box population mechanism.
	 * Will be called when the task is done
	 */
	public void addListener(IRaptorTaskListener listener) {
		_loaderTask.getDescriptor().addListener(listener);
	}
	
	/** a task to run in background and load the combo box contents */
	private class LoaderTask extends DatabaseQueryTask<List<Object>> {
		
		public LoaderTask(DelayedLoadingComboBox dlb, Object value) {
			// The task name is the combo's name plus the suffix, and getQuery returns that same
			// name.
			super(dlb.getName() + NAME_SFX, IRaptorTaskRunMode.TASKVIEWER, false, true, true);
			this.getDescriptor().addListener(new WaitOver());
			_combo = dlb;
			_value = value;
		}
		
		private static final String NAME_SFX = " DelayedLoadingComboBox.Loader";  //NOT18N
		private DelayedLoadingComboBox _combo ;
		private Object _value;

		@Override
		public String getConnectionName() {
			return DelayedLoadingComboBoxLoader.this.getConnectionName();
		}

		// the task name serves as the query text
		public String getQuery() {
			return this.getDescriptor().getName();
		}

		@Override
		protected List<Object> doWork() throws TaskException {
			try {
				// A TaskException passes through unchanged. Any other exception is logged and
				// wrapped, so the task manager only sees TaskException.
				return getComboContents();
			} catch (TaskException tex) {
				throw tex;
			} catch (Exception ex) {
				Logger.warn(this.getClass(),ex);
				throw new TaskException(ex);
			}
		}
		
		protected void invokeLater() {
			try {
				// Runs on the Swing event thread. A failure while populating is logged and not
				// rethrown, leaving the combo as it was.
				_combo.populate(getResult(), _value);
			} catch (Exception ex) {
				Logger.warn(this.getClass(),ex);
			}
		}
		
		private class WaitOver extends RaptorTaskAdapter {
			public void taskFinished(RaptorTaskEvent arg0) {
			    // The combo is filled through invokeLater, so Swing components are only touched on
			    // the event dispatch thread, whatever thread reports the finish.
			    SwingUtilities.invokeLater(new Runnable() {
                    public void run() { LoaderTask.this.invokeLater(); }
                });
			}
		}
	}
	
	
}
