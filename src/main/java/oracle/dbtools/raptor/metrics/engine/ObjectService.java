/*
 * Serves each engine request by resolving its handle through the ObjectManager and acting on the
 * object found. Binding a listener creates the source, job and partition when needed and asks the
 * job to run; unbinding takes them down when nothing uses them any more. All property calls go
 * through property, which throws DXException when either the object or the property is missing.
 * invokeOperation runs the operation on a worker thread, then passes the outcome back through
 * execute, where it requests runs of the jobs triggered by that operation and reports to the
 * callback or the log.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.listener.DXBindEvent;
import oracle.dbtools.raptor.metrics.listener.DXConnectionEvent;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.DXEvent;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;

/**
 * Carries out the engine's requests on the objects the handles name: listening to items, running
 * jobs, reading and writing properties, invoking operations. Runs on the engine thread.
 */
final class ObjectService {

    private final Context context;

    ObjectService(Context context) {
        this.context = context;
    }

    private ObjectManager manager() {
        return context.getObjectManager();
    }

    /**
     * Binds the listener to the item, starting its source and job when needed. A listener of an
     * item whose job has run gets the current value at once.
     */
    <V> void addItemListener(Handle handle, Class<V> changeClass, DXItemListener<V> listener) {
        AbstractTypeObject type = manager().findType(handle);
        // Bind problems go to the listener's onBindError instead of being thrown.
        if (!(type instanceof ItemType)) {
            listener.onBindError(new DXError(DXEvent.Type.BIND_ERROR, handle.getId(), new DXException("no metrics item " + handle.getId())));
            return;
        }
        ItemType itemType = (ItemType) type;
        // A null changeClass skips this check. Asking for Number on an item that holds Integer
        // passes; asking for Integer on an item that holds Number fails.
        if (changeClass != null && !changeClass.isAssignableFrom(itemType.getChangeClass())) {
            listener.onBindError(new DXError(DXEvent.Type.BIND_ERROR, handle.getId(),
                new DXException("item " + itemType.getPath() + " holds " + itemType.getChangeClass().getName() + ", not " + changeClass.getName())));
            return;
        }
        // The first listener on a connection opens its source.
        SourceInstance source = manager().getOrCreateSource(itemType.getJobType().getSourceType(), handle.getConnectionName());
        JobType jobType = itemType.getJobType();
        JobInstance job = source.getJob(jobType.getPath());
        if (job == null) {
            job = jobType.newJob(source, jobType.getPath());
        }
        // Lookup uses the normalized parameters, so requests that normalize to the same map share
        // one partition; the raw parameters are passed to the items.
        JobPartition partition = job.getPartition(handle.getNormalizedQueryParameters());
        if (partition == null) {
            partition = job.addPartition(handle.getQueryParameters(), handle.getNormalizedQueryParameters());
        }
        // addPartition made an item for each item type of the job, so the item for this type is
        // found here.
        ItemInstance item = partition.getItem(itemType.getPath());
        item.addItemListener(listener);
        listener.onBind(new DXBindEvent(item.getId()));
        // On a source that is not connected, the listener gets only its bind event, and no run is
        // requested here.
        if (source.isConnected()) {
            listener.onConnect(new DXConnectionEvent(item.getId(), true));
            // A job that has already run sends its last value to the new listener, so the listener
            // does not have to wait for the next run.
            if (job.hasRun()) {
                item.sendCurrentValue(listener);
            }
            job.requestRun();
        }
    }

    /**
     * Unbinds the listener; a job without listeners stops, a source without jobs closes.
     */
    <V> void removeItemListener(Handle handle, DXItemListener<V> listener) {
        AbstractTypeObject type = manager().findType(handle);
        ItemInstance item = type instanceof ItemType ? (ItemInstance) type.findInstance(manager(), handle) : null;
        // A listener that was never bound is only logged: it gets no unbind event and nothing is
        // removed.
        if (item == null || !item.removeItemListener(listener)) {
            context.getLogger().log(Level.SEVERE, "Listener cannot be removed because it has not been added: {0}", listener);
            return;
        }
        listener.onUnbind(new DXBindEvent(item.getId()));
        JobPartition partition = item.getPartition();
        JobInstance job = partition.getJob();
        // The partition is dropped only when none of its items has any listener left.
        if (!partition.hasListeners()) {
            job.removePartition(partition);
        }
        SourceInstance source = job.getSource();
        // Each step checks the level above it, so removing the last listener can remove the
        // partition, then the job, then the source.
        if (job.getPartitions().isEmpty()) {
            source.removeJob(job);
        }
        if (source.getFaultedJobs().isEmpty()) {
            manager().removeSource(source);
        }
    }

    void requestSourceKeepAlive(Handle handle) {
        SourceInstance source = manager().getEnclosingSourceInstance(handle);
        if (source == null) {
            throw new DXException("metrics source not in use: " + handle.getId());
        }
        source.keepAlive();
    }

    void requestJobRun(Handle handle) {
        AbstractTypeObject type = manager().findType(handle);
        SourceInstance source = manager().getEnclosingSourceInstance(handle);
        // This needs a job type, an open source for the connection, and a job of that path on the
        // source.
        JobInstance job = type instanceof JobType && source != null ? source.getJob(type.getPath()) : null;
        if (job == null) {
            throw new DXException("metrics job not in use: " + handle.getId());
        }
        job.requestRun();
    }

    <T> T getProperty(Handle handle, Class<T> type, String propertyName) {
        return property(handle, type, propertyName).getValue();
    }

    <T> void setProperty(Handle handle, Class<T> type, String propertyName, T value, boolean persistent) {
        try {
            property(handle, type, propertyName).setValue(value, persistent);
        } catch (IllegalArgumentException e) {
            throw new DXException(e.getMessage(), e);
        }
    }

    <T> void useDefaultProperty(Handle handle, Class<T> type, String propertyName, boolean persistent) {
        property(handle, type, propertyName).useDefault(persistent);
    }

    private <T> EngineObjectProperty<T> property(Handle handle, Class<T> type, String propertyName) {
        EngineObjectProperty<T> property = manager().findObject(handle).getProperty(type, propertyName);
        if (property == null) {
            throw new DXException("no property " + propertyName + " of type " + type.getName() + " for " + handle.getId());
        }
        return property;
    }

    /**
     * Carries out the operation on a worker thread; on success the jobs it triggers run again.
     * The callback, when given, hears of the outcome.
     */
    void invokeOperation(final Handle handle, final DXOperationCallback callback) {
        AbstractTypeObject type = manager().findType(handle);
        final SourceInstance source = manager().getEnclosingSourceInstance(handle);
        // These cases all raise the same error, given to the callback if there is one and logged
        // otherwise.
        if (!(type instanceof OperationType) || source == null || !source.isConnected()) {
            DXException e = new DXException("metrics operation not available: " + handle.getId());
            if (callback != null) {
                callback.onError(e);
            } else {
                context.getLogger().log(Level.SEVERE, e.getMessage());
            }
            return;
        }
        final OperationType operationType = (OperationType) type;
        final ExecutionService exec = context.getExecutionService();
        exec.submitWork(() -> {
            DXException failure = null;
            try {
                operationType.invoke(source, handle.getNormalizedQueryParameters());
            } catch (RuntimeException e) {
                // Any other runtime exception is wrapped, so the callback always receives a
                // DXException.
                failure = e instanceof DXException ? (DXException) e : new DXException(e);
            }
            final DXException error = failure;
            // The outcome goes back through execute, so job lookups and run requests happen on the
            // engine thread.
            exec.execute(() -> {
                if (error == null) {
                    // Only after success: each trigger whose operation path equals this
                    // operation's path requests a run of its job, if that job exists on the
                    // source.
                    for (TriggerType trigger : source.getSourceType().getTriggerTypes()) {
                        JobInstance job = trigger.getOperationPath().equals(operationType.getPath()) ? source.getJob(trigger.getJobPath()) : null;
                        if (job != null) {
                            job.requestRun();
                        }
                    }
                }
                if (callback != null) {
                    if (error == null) {
                        callback.onSuccess();
                    } else {
                        callback.onError(error);
                    }
                } else if (error != null) {
                    context.getLogger().log(Level.SEVERE, "metrics operation " + handle.getId() + " failed", error);
                }
            });
        });
    }
}
