/*
 * Adapts a background task to the IDE's progress-tracked task interface by reading the task
 * descriptor's message, progress, name and indeterminate flag on each call. Progress is reported
 * on a fixed 0 to 100 scale, and run blocks on the task's Future.
 */
package oracle.dbtools.raptor.tasks;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.ide.controls.ProgressTrackedTask;

public class IdeTaskTracker<V> implements ProgressTrackedTask {
	
	private IRaptorTaskProgressUpdater _taskUpdater;
	private RaptorTaskDescriptor _taskDescriptor;
	private Future<?> _future;
	
	/**
	 * Only the updater's descriptor is kept, so every getter below queries it again on each call.
	 */
	public IdeTaskTracker(IRaptorTaskProgressUpdater updater, Future<?> future) {
		_taskDescriptor = updater.getDescriptor();
		_future = future;
	}

	@Override
	public String getCurrentText() {
		return _taskDescriptor.getMessage();
	}

	@Override
	public int getCurrentValue() {
		return _taskDescriptor.getProgress();
	}

	@Override
	public int getMaximum() {
		return 100;
	}

	@Override
	public int getMinimum() {
		return 0;
	}

	@Override
	public String getTaskDescription() {
		return _taskDescriptor.getName();
	}

	@Override
	public boolean isIndeterminate() {
		return _taskDescriptor.isInDeterminate();
	}

	@Override
	public void run() {
		try {
			// Returns once the task completes, is cancelled or fails, or the waiting thread is
			// interrupted; none of these is reported.
			_future.get();
		} catch (InterruptedException | CancellationException | ExecutionException e) {}
	}
}
