/*
 * Base for status-bar background tasks that run against a named connection and return navigator
 * elements. doWork records the running thread around the subclass's doWorkImpl, so cancel, called
 * from another thread, can ask DBUtil to stop execution on that thread. The field is volatile and
 * cleared in finally, so a cancel that arrives after the work ends does nothing.
 */
package oracle.dbtools.raptor.navigator.model;

import java.util.Collection;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.ide.model.Element;

/**
 * A base task that will execute a simple query in a background thread. The returned element set
 * contains the node elements from the objects in question.
 */
public abstract class NavigatorQueryTask extends DatabaseQueryTask<Collection<Element>> {
    private String                    m_connName;
    private volatile Thread           m_execThread;

    protected NavigatorQueryTask(final String taskName, final String connName, boolean critical) {
        super(taskName, IRaptorTaskRunMode.IDE_STATUSBAR, false, critical, true);
        m_connName = connName;
    }

    protected NavigatorQueryTask(final String taskName, final String connName) {
        this(taskName, connName, false);
    }

    @Override
    public String getConnectionName() {
        return m_connName;
    }

    public String getQuery() {
        return "";
    }

    @Override
    protected final Collection<Element> doWork() throws TaskException {
        m_execThread = Thread.currentThread();
        try {
            return doWorkImpl();
        } finally {
            m_execThread = null;
        }
    }

    protected abstract Collection<Element> doWorkImpl() throws TaskException;

    @Override
    public final boolean cancel() {
        // Read once into a local because the worker may clear the field between the null check and
        // the call.
        final Thread execThread = m_execThread;
        if (execThread != null) {
            DBUtil.cancelExecution(execThread);
        }
        // Returns true whether or not a thread was running.
        return true;
    }

    /**
     * Turns a failed checkCanProceed into an AbortException with the given message, so subclasses
     * can stop between steps.
     */
    protected void checkStatus(final String errorMessage) throws AbortException {
        try {
            checkCanProceed();
        } catch (ExecutionException e) {
            throw new AbortException(errorMessage);
        }
    }

}
