/*
 * Drives one connection through the states CLOSED, CONNECTING, UNCONNECTED and CONNECTED, kept in
 * the automaton and reported to the activity listener service as ADD on open, UPDATE after each
 * connect attempt and REMOVE on close. open must come first, since it stores the context every
 * later step uses. connect runs as submitted work, and its outcome is passed back through the
 * execution service's execute to connectCompleted, which either schedules another attempt or tells
 * each job it is connected and asks it to run. Jobs are made on first need by newJob and are kept
 * by path.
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
 * A source of metrics on one connection: it connects, runs the jobs its listeners need, and
 * disconnects when no job is left. A failed connect is tried again after the source type's
 * interval.
 */
public abstract class SourceInstance extends AbstractEngineObject {

    private final SourceType sourceType;
    private final String connectionName;
    private final URI id;
    /**
     * Jobs by path, in the order they were made; jobs are notified on connect and stopped on close
     * in this order.
     */
    private final Map<String, JobInstance> jobs = new LinkedHashMap<String, JobInstance>();
    private final Automaton automaton = new Automaton("CLOSED");
    /**
     * Set by open; startConnect, removeJob and close all use it, so open must run before any of
     * them.
     */
    private Context context;
    private boolean connected;
    /**
     * Stops a second attempt from starting while one is pending; closed makes any later attempt a
     * no-op and makes connectCompleted only release a connection that opened.
     */
    private boolean connecting;
    private boolean closed;
    /**
     * The reconnect scheduled after a failed connect; keepAlive and close cancel it.
     */
    private ScheduledFuture<?> retry;

    protected SourceInstance(SourceType sourceType, String connectionName) {
        this.sourceType = sourceType;
        this.connectionName = connectionName;
        this.id = DXIds.newId(sourceType.getConnectionTypeName(), connectionName, "/", null, null);
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public URI getId() {
        return id;
    }

    @Override
    public String getPath() {
        return "/";
    }

    Automaton getAutomaton() {
        return automaton;
    }

    /**
     * The jobs made so far, each when a listener first needed it.
     */
    Collection<JobInstance> getFaultedJobs() {
        return Collections.unmodifiableCollection(new ArrayList<JobInstance>(jobs.values()));
    }

    JobInstance getJob(String path) {
        return jobs.get(path);
    }

    /**
     * Makes the job of the job type with that path.
     */
    JobInstance newJob(String path) {
        // Returns null and stores nothing when the source type has no job type at that path; a
        // second call for the same path replaces the job stored before.
        JobType jobType = sourceType.jobTypeMap().get(path);
        if (jobType == null) {
            return null;
        }
        JobInstance job = createJob(jobType);
        jobs.put(path, job);
        return job;
    }

    /**
     * A new job of this source.
     */
    protected abstract JobInstance createJob(JobType jobType);

    /**
     * Opens the connection of the source; called on a worker thread.
     *
     * @throws DXException when it cannot be opened
     */
    protected abstract void connect();

    /**
     * Releases the connection of the source; called on a worker thread.
     */
    protected abstract void disconnect();

    public boolean isConnected() {
        return connected;
    }

    void removeJob(JobInstance job) {
        job.stop();
        jobs.remove(job.getPath());
        context.getActivityListenerService().addEngineObjectChange(job, ChangeType.REMOVE);
    }

    /**
     * Starts connecting.
     */
    void open(Context context) {
        this.context = context;
        context.getActivityListenerService().addEngineObjectChange(this, ChangeType.ADD);
        startConnect();
    }

    private void startConnect() {
        // At most one connect is pending at a time: calls while connecting, connected or closed
        // return at once.
        if (closed || connected || connecting) {
            return;
        }
        connecting = true;
        automaton.setState("CONNECTING");
        final ExecutionService exec = context.getExecutionService();
        // connect runs as submitted work; any RuntimeException is wrapped in a DXException unless
        // it already is one, and the outcome is handed back through execute to connectCompleted.
        exec.submitWork(() -> {
            DXException failure = null;
            try {
                connect();
            } catch (RuntimeException e) {
                failure = e instanceof DXException ? (DXException) e : new DXException(e);
            }
            final DXException error = failure;
            exec.execute(() -> connectCompleted(error));
        });
    }

    private void connectCompleted(DXException error) {
        connecting = false;
        // If close ran while connect was pending, a connection that did open is released at once,
        // and the CLOSED state set by close is kept.
        if (closed) {
            if (error == null) {
                context.getExecutionService().submitWork(this::disconnect);
            }
            return;
        }
        if (error != null) {
            automaton.setState("UNCONNECTED");
            context.getLogger().log(Level.WARNING, "unable to connect metrics source " + id, error);
            // The retry delay is the minimum interval in milliseconds, but never under one second:
            // the default 5.0 seconds gives 5000 ms, while 0.2 seconds gives 1000 ms.
            long delay = (long) (sourceType.getMinimumInterval() * 1000);
            retry = context.getExecutionService().schedule(this::startConnect, Math.max(delay, 1000));
        } else {
            connected = true;
            automaton.setState("CONNECTED");
            // Each job made so far is told of the connection and asked to run, in the order the
            // jobs were made.
            for (JobInstance job : jobs.values()) {
                job.notifyConnection(true);
                job.requestRun();
            }
        }
        context.getActivityListenerService().addEngineObjectChange(this, ChangeType.UPDATE);
    }

    /**
     * Connects again when the connection was lost or could not be made.
     */
    void keepAlive() {
        // Does nothing while a connect is pending or the source is connected or closed; otherwise
        // a scheduled retry is cancelled so that only this attempt runs.
        if (!connected && !connecting && !closed) {
            if (retry != null) {
                retry.cancel(false);
            }
            startConnect();
        }
    }

    /**
     * Stops the jobs and disconnects.
     */
    void close() {
        closed = true;
        if (retry != null) {
            retry.cancel(false);
        }
        // Iterates over a copy because removeJob takes each job out of the map during the loop.
        for (JobInstance job : new ArrayList<JobInstance>(jobs.values())) {
            job.notifyConnection(false);
            removeJob(job);
        }
        // A disconnect is submitted only for an open connection; one still being made is released
        // by connectCompleted.
        if (connected) {
            connected = false;
            context.getExecutionService().submitWork(this::disconnect);
        }
        automaton.setState("CLOSED");
        context.getActivityListenerService().addEngineObjectChange(this, ChangeType.REMOVE);
    }

    @Override
    public List<? extends EngineObjectProperty<?>> getProperties() {
        return Collections.emptyList();
    }

    @Override
    protected EngineObjectChange createChangeObject(ChangeType changeType, List<PropertyValue<?>> propertyValues) {
        // Copies the given values before adding connectionName and the current state name, so
        // every change of a source carries both.
        List<PropertyValue<?>> values = new ArrayList<PropertyValue<?>>(propertyValues);
        values.add(new PropertyValue<String>("connectionName", "connectionName", String.class, connectionName));
        values.add(new PropertyValue<String>("state", "state", String.class, automaton.getCurrentStateName()));
        return new EngineObjectChange(changeType, "Source", id, sourceType.getTypeId(), values);
    }
}
