package oracle.dbtools.raptor.onsd.connection;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.internal.ConnectionMutexFactory;

/**
 * A background task on a NoSQL connection. Tasks of the same connection run one at a time.
 */
public abstract class OnsdTask<V> extends RaptorTask<V>
{
    public OnsdTask(String name, boolean indeterminate, IRaptorTaskRunMode mode)
    {
        super(name, indeterminate, mode);
    }

    protected abstract String getConnectionName();

    @Override
    public ISchedulingRule getSchedulingRule()
    {
        String name = getConnectionName();
        return name != null ? ConnectionMutexFactory.getRule("sqldev.onsd/" + name) : null;
    }
}
