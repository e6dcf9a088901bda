/*
 * Runs one job of a source for each parameter set that has listeners, and reports its state. A run
 * checks the disabled property and the connection, copies the current partitions, and calls load
 * for each one on a worker thread. It then passes the results back through execute to
 * runCompleted, which updates the items of partitions still present and schedules the next run one
 * interval later. The fields scheduled, running, stopped and runRequested are shared by schedule,
 * run, runCompleted and stop, and only runCanceled is volatile. start must come first, because
 * every other path reads the context it sets.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

/**
 * A job of a source. While it has partitions (that is, listeners of its items), it runs every
 * minimum interval: each partition's data is loaded on a worker thread, then the items are
 * updated and their listeners told, on the engine thread.
 */
public abstract class JobInstance extends AbstractEngineObject {

    private final JobType jobType;
    private final SourceInstance source;
    private final URI id;
    /**
     * Keyed by normalized parameters. Insertion order is kept, so each run loads partitions in the
     * order they were added.
     */
    private final Map<Map<String, String>, JobPartition> partitions = new LinkedHashMap<Map<String, String>, JobPartition>();
    /**
     * Begins IDLE; this class also sets DISABLED, WAITING, RUNNING, ERROR and STOPPED, and
     * createChangeObject reports the current state.
     */
    private final Automaton automaton = new Automaton("IDLE");
    private final ValueConverter converter = new ValueConverter();
    private Context context;
    private List<InstanceProperty<?>> properties = Collections.emptyList();
    /**
     * The future of the queued run, or null when none is queued; run clears it on entry.
     */
    private ScheduledFuture<?> scheduled;
    /**
     * True from the moment run submits the load until runCompleted, so schedule never queues a
     * second, overlapping run.
     */
    private boolean running;
    private boolean stopped;
    private boolean hasRun;
    /**
     * Volatile because stop writes it while load, on a worker thread, may read it through
     * isRunCanceled.
     */
    private volatile boolean runCanceled;
    /**
     * Records a zero-delay request that arrives during a run, so that runCompleted queues the next
     * run at once rather than after the interval.
     */
    private boolean runRequested;
    /**
     * Milliseconds from submitting the load to running runCompleted, including any wait for a
     * worker; it is reported as elapsedTime.
     */
    private long lastElapsed;

    protected JobInstance(JobType jobType, SourceInstance source) {
        this.jobType = jobType;
        this.source = source;
        // The id is built from the connection type, the connection name and the job path, with
        // both remaining parts null.
        this.id = DXIds.newId(source.getSourceType().getConnectionTypeName(), source.getConnectionName(), jobType.getPath(), null, null);
    }

    public JobType getRunnableType() {
        return jobType;
    }

    public SourceInstance getSource() {
        return source;
    }

    public URI getId() {
        return id;
    }

    @Override
    public String getPath() {
        return jobType.getPath();
    }

    Automaton getAutomaton() {
        return automaton;
    }

    /**
     * Loads the data of one run for the parameters; called on a worker thread.
     */
    protected abstract DataMap load(Map<String, Object> parameters);

    /**
     * Asks the running load to stop.
     *
     * @return true when the request was sent
     */
    protected abstract boolean cancel();

    protected boolean isRunCanceled() {
        return runCanceled;
    }

    /**
     * Sets the context that addPartition, removePartition and schedule all read, then reports the
     * job as added.
     */
    void start(Context context, List<InstanceProperty<?>> properties) {
        this.context = context;
        this.properties = properties;
        context.getActivityListenerService().addEngineObjectChange(this, ChangeType.ADD);
    }

    Collection<JobPartition> getPartitions() {
        // Returns a copy, so callers can keep iterating while partitions are added or removed.
        return Collections.unmodifiableCollection(new ArrayList<JobPartition>(partitions.values()));
    }

    /**
     * The key must be the normalized map; maps with equal entries find the same partition.
     */
    JobPartition getPartition(Map<String, String> normalizedParameters) {
        return partitions.get(normalizedParameters);
    }

    /**
     * Makes the partition for the parameters, with an item of each item type of the job.
     */
    JobPartition addPartition(Map<String, String> parameters, Map<String, String> normalizedParameters) {
        // Every item is created before the partition enters the map, so a run never sees a
        // partition that has only some of its items.
        JobPartition partition = jobType.newPartition(this, normalizedParameters);
        for (ItemType itemType : jobType.itemTypeMap().values()) {
            ItemInstance item = itemType.createItem(context, partition, parameters, normalizedParameters);
            partition.addItem(item);
        }
        // Callers check getPartition first; a put on an existing key would replace the old
        // partition without any REMOVE changes for its items.
        partitions.put(normalizedParameters, partition);
        for (ItemInstance item : partition.getItems()) {
            context.getActivityListenerService().addEngineObjectChange(item, ChangeType.ADD);
        }
        return partition;
    }

    void removePartition(JobPartition partition) {
        // Removes the entry whose value equals the partition, then reports each of its items as
        // removed.
        partitions.values().remove(partition);
        for (ItemInstance item : partition.getItems()) {
            context.getActivityListenerService().addEngineObjectChange(item, ChangeType.REMOVE);
        }
    }

    boolean hasRun() {
        return hasRun;
    }

    void notifyConnection(boolean connected) {
        for (JobPartition partition : partitions.values()) {
            for (ItemInstance item : partition.getItems()) {
                item.notifyConnection(connected);
            }
        }
    }

    /**
     * Runs the job as soon as it is not running.
     */
    void requestRun() {
        // With delay 0, schedule replaces any pending delayed run with an immediate one; if a run
        // is in progress, it sets runRequested instead.
        schedule(0);
    }

    void stop() {
        stopped = true;
        if (scheduled != null) {
            // cancel(false) does not interrupt a run already executing; that case is handled below
            // through runCanceled and cancel().
            scheduled.cancel(false);
            scheduled = null;
        }
        if (running) {
            runCanceled = true;
            cancel();
        }
        // Once stopped, schedule and run return early, so the job never runs again.
        automaton.setState("STOPPED");
    }

    private void schedule(long delayMillis) {
        // A stopped job never queues a run. A running job queues nothing here, and only a zero
        // delay is remembered for runCompleted.
        if (stopped || running) {
            if (running && delayMillis <= 0) {
                runRequested = true;
            }
            return;
        }
        if (scheduled != null) {
            // While a run is pending, a positive delay keeps the pending one; a zero delay cancels
            // it and queues a new one. For example, requestRun during a 30-second wait runs the
            // job at once.
            if (delayMillis > 0) {
                return;
            }
            scheduled.cancel(false);
        }
        scheduled = context.getExecutionService().schedule(this::run, delayMillis);
    }

    /**
     * The interval between runs, in seconds: the job's own, or its source type's.
     */
    private double getInterval() {
        Double interval = getPropertyValue(Double.class, "minimumInterval");
        // The minimumInterval property is in seconds. When it is absent or not a Double, the
        // source type's minimum interval is used.
        return interval != null ? interval : source.getSourceType().getMinimumInterval();
    }

    private <T> T getPropertyValue(Class<T> type, String name) {
        EngineObjectProperty<T> property = getProperty(type, name);
        // Null when no property of that name and type exists.
        return property != null ? property.getValue() : null;
    }

    private void run() {
        // Cleared first, so that schedule calls later in this method, or in runCompleted, can
        // queue again.
        scheduled = null;
        // With no partitions the job returns without rescheduling; a later requestRun starts it
        // again.
        if (stopped || partitions.isEmpty()) {
            return;
        }
        if (Boolean.TRUE.equals(getPropertyValue(Boolean.class, "disabled"))) {
            automaton.setState("DISABLED");
            // Keeps checking while disabled, at least one second apart. An interval of 0.2 s gives
            // 200 ms, raised to 1000 ms; an interval of 5 s gives 5000 ms.
            schedule(Math.max(1000, (long) (getInterval() * 1000)));
            return;
        }
        // Nothing here reschedules the job; it stays WAITING until some caller invokes requestRun.
        if (!source.isConnected()) {
            automaton.setState("WAITING");
            return;
        }
        running = true;
        runCanceled = false;
        automaton.setState("RUNNING");
        // This copy fixes which partitions the run covers, so result i always belongs to
        // runPartitions entry i, even if partitions change during the load.
        final List<JobPartition> runPartitions = new ArrayList<JobPartition>(partitions.values());
        final long start = System.currentTimeMillis();
        context.getExecutionService().submitWork(() -> {
            final List<DataMap> results = new ArrayList<DataMap>();
            RuntimeException failure = null;
            try {
                // Partitions load in turn. The first exception ends the loop, leaving only earlier
                // results, and runCompleted then ignores the results.
                for (JobPartition partition : runPartitions) {
                    // Each load gets its own mutable copy of the partition's parameters.
                    results.add(load(new LinkedHashMap<String, Object>(partition.getParameters())));
                }
            } catch (RuntimeException e) {
                failure = e;
            }
            final RuntimeException error = failure;
            // Hands the outcome back through execute, so that items are updated on the engine
            // thread rather than on the worker.
            context.getExecutionService().execute(() -> runCompleted(runPartitions, results, error, System.currentTimeMillis() - start));
        });
    }

    private void runCompleted(List<JobPartition> runPartitions, List<DataMap> results, RuntimeException error, long elapsed) {
        // running is cleared and the elapsed time stored even for a stopped or canceled run.
        running = false;
        lastElapsed = elapsed;
        // A stopped or canceled run is dropped: no item is updated, no change is reported and
        // nothing is rescheduled.
        if (stopped || runCanceled) {
            return;
        }
        // On failure no item is updated and hasRun keeps its value, but the change is still
        // reported and the next run is still scheduled.
        if (error != null) {
            automaton.setState("ERROR");
            context.getLogger().log(Level.WARNING, "metrics job " + id + " failed", error);
        } else {
            automaton.setState("IDLE");
            DataTransformer transformer = jobType.getTransformer();
            for (int i = 0; i < runPartitions.size(); i++) {
                JobPartition partition = runPartitions.get(i);
                // Partitions removed while the load ran are skipped.
                if (partitions.containsValue(partition)) {
                    // The job type's transformer, if it has one, reshapes each partition's data
                    // before the items read it.
                    DataMap data = transformer != null ? transformer.transform(results.get(i)) : results.get(i);
                    for (ItemInstance item : partition.getItems()) {
                        // A failing item is logged and the loop moves on to the rest. notifyUpdate
                        // is called for every item, including the failed one.
                        try {
                            item.update(converter, data);
                        } catch (RuntimeException e) {
                            context.getLogger().log(Level.WARNING, "unable to update metrics item " + item.getId(), e);
                        }
                        item.notifyUpdate();
                    }
                }
            }
            hasRun = true;
        }
        context.getActivityListenerService().addEngineObjectChange(this, ChangeType.UPDATE);
        // A pending request runs at once; otherwise the next run waits the interval, but at least
        // 500 ms. An interval of 0.1 s gives 100 ms, raised to 500; an interval of 30 s gives
        // 30000 ms.
        long delay = runRequested ? 0 : Math.max(500, (long) (getInterval() * 1000));
        runRequested = false;
        schedule(delay);
    }

    @Override
    public List<? extends EngineObjectProperty<?>> getProperties() {
        return properties;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> EngineObjectProperty<T> getProperty(Class<T> valueType, String name) {
        for (InstanceProperty<?> property : properties) {
            // Returns the first property with this name whose value type is the requested class or
            // a subclass of it; asking for Object.class matches any value type.
            if (property.getName().equals(name) && valueType.isAssignableFrom(property.getValueType())) {
                return (EngineObjectProperty<T>) property;
            }
        }
        return null;
    }

    @Override
    protected EngineObjectChange createChangeObject(ChangeType changeType, List<PropertyValue<?>> propertyValues) {
        // Works on a copy, so the caller's list is not changed, and appends the current state and
        // the last elapsed time.
        List<PropertyValue<?>> values = new ArrayList<PropertyValue<?>>(propertyValues);
        values.add(new PropertyValue<String>("state", "state", String.class, automaton.getCurrentStateName()));
        values.add(new PropertyValue<Long>("elapsedTime", "elapsedTime", Long.class, lastElapsed));
        // Reported under the category "Job", with the source's id as its parent.
        return new EngineObjectChange(changeType, "Job", id, source.getId(), values);
    }
}
