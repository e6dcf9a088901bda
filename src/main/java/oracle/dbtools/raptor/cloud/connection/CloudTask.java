package oracle.dbtools.raptor.cloud.connection;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.internal.ConnectionMutexFactory;

/**
 * A background task on a cloud connection. Tasks of the same connection run one at a time.
 */
public abstract class CloudTask<V> extends RaptorTask<V> {

    public CloudTask(String name, boolean indeterminate, IRaptorTaskRunMode mode) {
        super(name, indeterminate, mode);
    }

    protected abstract String getConnectionName();

    @Override
    public ISchedulingRule getSchedulingRule() {
        String name = getConnectionName();
        return name != null ? ConnectionMutexFactory.getRule("sqldev.cloud/" + name) : null;
    }
}
