/*
 * Registers each background task with the IDE status bar's progress tracker under the descriptor's
 * name.
 */
package oracle.dbtools.raptor.tasks;

import java.util.concurrent.FutureTask;

import oracle.dbtools.raptor.backgroundTask.ITaskTracker;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.ide.Ide;

public class IdeTaskWrapper implements ITaskTracker {

	@SuppressWarnings("unchecked")
	@Override
	public void add(RaptorTask task, FutureTask futureTask) {
		// The tracker takes the task updater's descriptor and waits on futureTask.
		Ide.getStatusBar().getProgressTracker().addTask(new IdeTaskTracker<>(task.getRaptorTaskProgressUpdater(),futureTask)
										 , task.getDescriptor().getName());
	}

}
