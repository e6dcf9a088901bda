/*
 * Defers a UI action until the task's connection can be locked. doWork() runs as a background
 * task, and on taskFinished the WaitOver listener queues the subclass's invokeLater() hook on the
 * Swing event thread.
 */
package oracle.dbtools.raptor.backgroundTask.utils;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.utils.Connections;

public abstract class DeferUIOperationTask extends DatabaseQueryTask<Object>
{
	public DeferUIOperationTask(String taskName)
	{
		super(taskName, IRaptorTaskRunMode.TASKVIEWER, true, true, true);
		getDescriptor().addListener(new WaitOver());
	}


	public String getQuery()
	{
		return null;
	}

	@Override
	protected Object doWork() throws TaskException
	{
		// The lock is released at once, since taking it only shows the connection is free; when it
		// cannot be taken, a TaskException wrapping a bare Exception is thrown.
		if ( Connections.getInstance().lock(getConnectionName()) )
		{
			Connections.getInstance().unlock(getConnectionName());
			return null;
		}
		throw new TaskException(new Exception());
	}

	protected abstract void invokeLater();

	private class WaitOver extends RaptorTaskAdapter
	{
		@Override
		public void taskFinished(RaptorTaskEvent event)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					DeferUIOperationTask.this.invokeLater();
				}
			});
		}
	}

}
