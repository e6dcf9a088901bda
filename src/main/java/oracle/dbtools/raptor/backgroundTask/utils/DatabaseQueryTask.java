/*
 * Base for tasks that run a query on a named connection; subclasses supply the connection name and
 * query. The task exposes a scheduling rule fetched per connection name from
 * ConnectionMutexFactory. Pausing drops both the rule and any connection lock the registry
 * reports, then restores them afterwards. tearDown clears leftover LockManager locks on the
 * connection, reporting them first when Debug.DEBUG is set.
 */
package oracle.dbtools.raptor.backgroundTask.utils;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;
import oracle.dbtools.raptor.backgroundTask.Messages;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.internal.ConnectionMutexFactory;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.MessageLogging;
import oracle.dbtools.util.Debug;
import oracle.dbtools.util.Logger;
import oracle.javatools.db.DBException;

/**
 * A RaptorTask that runs a query under the ISchedulingRule of its connection.
 * 
 */
public abstract class DatabaseQueryTask<V> extends RaptorTask<V> {

    /**
     * Pattern for the debug report: {0} is the connection name, {1} the task class, {2} the query.
     */
    private static String MSG = "{0} locked at completion of {1} (statement = {2})";
    @SuppressWarnings("serial")
    private static class ExpiredConnectionLockException extends Exception {

    }

    /**
     * Fetched lazily on the first getSchedulingRule call and reused after that.
     */
    ISchedulingRule _rule = null;
    /**
     * False only between releaseSchedulingRule and acquireSchedulingRule, while getSchedulingRule
     * returns null.
     */
    boolean _hasRule = true;
    /**
     * Records whether the connection was locked when the rule was released, so that acquire
     * relocks only in that case.
     */
    boolean _isLockedBeforePause = false;

    public DatabaseQueryTask(String name, IRaptorTaskRunMode mode, boolean pausable, boolean cancellable) {
        this(name, mode, pausable, cancellable, true);
    }

    public DatabaseQueryTask(String name, IRaptorTaskRunMode mode, boolean pausable, boolean cancellable, boolean isBackground) {
        super(name, isBackground, mode);
        // getQuery is abstract and is called from the constructor, so a subclass implementation
        // runs before that subclass's own fields are initialised.
        setMessage(MessageFormat.format(Messages.getString("IRaptorTaskStatus.7"), getQuery())); //$NON-NLS-1$
        setPausable(pausable);
        setCancellable(cancellable);
    }

    public ISchedulingRule getSchedulingRule() {
        if (_hasRule) {
            if (_rule == null) {
                _rule = ConnectionMutexFactory.getRule(getConnectionName());
            }
            return _rule;
        } else {
            return null;
        }
    }

    /**
     * False by default; a subclass may make its task interruptible.
     */
    protected boolean mayInterrupt() {
        return false;
    }

    public abstract String getConnectionName();

    public abstract String getQuery();

    @Override
    protected void pause() {
        // Release precedes super.pause and reacquire follows it, so the rule and lock are given up
        // for the whole of that call.
        releaseSchedulingRule();
        super.pause();
        acquireSchedulingRule();
    }

    protected void releaseSchedulingRule() {
        _hasRule = false;
        _isLockedBeforePause = Connections.getInstance().checkLock(getConnectionName());
        if (_isLockedBeforePause) {
            Connections.getInstance().unlock(getConnectionName());
        }
    }

    protected void acquireSchedulingRule() {
        _hasRule = true;
        // Relocks only if this task released a lock and the connection has not been locked again
        // since.
        if (_isLockedBeforePause && !Connections.getInstance().checkLock(getConnectionName())) {
            Connections.getInstance().lock(getConnectionName());
        }
    }

    protected void tearDown() {
        Connections instance = Connections.getInstance();
        String connName = getConnectionName();
        Connection conn = null;
        if (connName != null) {
            try {
                // A lookup failure leaves conn null, which skips the whole unlock step.
                conn = instance.getConnection(connName, false);
            }
            catch (DBException e) {
                // ignore, nothing to teardown
            }
        }
        if (conn != null) {
            if (Debug.DEBUG) {
                // A lock still held at completion is logged as severe and reported as an API
                // exception with a fresh ExpiredConnectionLockException.
                if (LockManager.checkLock(conn)) {
                    Object[] args = {getConnectionName(), getClass().getName(), getQuery()};
                    String message = MessageFormat.format(MSG, args);
                    Logger.severe(DatabaseQueryTask.class, message);
                    MessageLogging.getInstance().reportAPIException(message, new ExpiredConnectionLockException(), "Connections.unlock()");
                }
            }
            // unlock repeatedly in case the connection was locked more than once
            while (LockManager.checkLock(conn)) {
                LockManager.unlock(conn);
            }
        }
    }
}
