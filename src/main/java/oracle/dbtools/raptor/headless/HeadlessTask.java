/*
 * Base for command-line tasks; each one is created in the no-GUI run mode.
 */
package oracle.dbtools.raptor.headless;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

public abstract class HeadlessTask<V> extends RaptorTask<V> {

	protected HeadlessTask(String name) {
		super(name, true, IRaptorTaskRunMode.NO_GUI);
	}
}
