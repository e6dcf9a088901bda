/*
 * Drives one metrics data source through its lifecycle with a state machine that reacts to job
 * events and to the results of background connect, check and disconnect work. Each change arrives
 * as an input event built by one of the create methods. Dispatching it calls the matching method
 * on the StateActions object registered for the current state, and the state that method returns
 * becomes the next one. Counters of pinned, active and running jobs, plus a job queue served in
 * arrival order, are shared by all states and are changed only inside those handlers. Connecting,
 * checking and disconnecting run as engine tasks that call the subclass's abstract methods and
 * then report back by queuing a completion event. A failed connect or check is retried after the
 * minimum interval, and a source whose pins all drop is torn down through remove events.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.listener.DXEngineListener;
import oracle.dbtools.raptor.metrics.listener.DXEvent;
import oracle.dbtools.raptor.metrics.listener.DXSourceAdd;
import oracle.dbtools.raptor.metrics.listener.DXSourceUpdate;

public abstract class Source {
    
    /**
     * Names the lifecycle stages. The _NO_JOBS_ACTIVE variants mean jobs are still pinned but none
     * is active, and the _NO_JOBS_PINNED variants mean no pins remain either. This lets an
     * in-flight connect, check, disconnect or run finish first and then decide whether to
     * reconnect, go idle or remove the source.
     */
    enum State {
        NO_JOBS_PINNED, 
        JOBS_PINNED, 
        CONNECTED, 
        UNCONNECTED, 
        JOB_RUNNING, 
        JOB_RUNNING_NO_JOBS_ACTIVE,
        JOB_RUNNING_NO_JOBS_PINNED,
        CONNECTING,
        CONNECTING_NO_JOBS_ACTIVE,
        CONNECTING_NO_JOBS_PINNED,
        CHECKING,
        CHECKING_NO_JOBS_ACTIVE,
        CHECKING_NO_JOBS_PINNED,
        DISCONNECTING,
        DISCONNECTING_NO_JOBS_ACTIVE,
        DISCONNECTING_NO_JOBS_PINNED,
        REMOVED;
        
        /**
         * True while a connection is held: connected, running jobs, or checking after a failed
         * run, with or without active or pinned jobs. Connecting, disconnecting and unconnected
         * stages return false, as do the idle and removed ones.
         */
        boolean connected() {
            boolean connected;
            
            switch (this) {
            case CONNECTED :
            case JOB_RUNNING :
            case JOB_RUNNING_NO_JOBS_ACTIVE :
            case JOB_RUNNING_NO_JOBS_PINNED :
            case CHECKING :
            case CHECKING_NO_JOBS_ACTIVE :
            case CHECKING_NO_JOBS_PINNED :
                connected = true;
                break;
            default :
                connected = false;
            }    
            
            return connected;
        }    
    }; // enum State
    
    
    protected static final Logger logger = Logger.getLogger(Source.class.getName());
    

    /**
     * Set by attach and null before it, so every handler that submits tasks or adds events depends
     * on attach having run first.
     */
    private Engine engine;
    private URI sourceId;
    /**
     * Jobs currently pinned to this source. Reaching zero while nothing is active leads to removal
     * or to the _NO_JOBS_PINNED variant of the current stage.
     */
    private int pinnedJobCount;
    /**
     * Active jobs. Going from zero to one starts a connect from JOBS_PINNED, and dropping back to
     * zero leads to a disconnect or to a _NO_JOBS_ACTIVE stage.
     */
    private int activeJobCount;
    /**
     * Jobs started and not yet reported complete. The checks against connectionCount made when
     * jobs start keep it within the pool size.
     */
    private int jobRunningCount;
    /**
     * Jobs waiting for a free slot, taken from the front by removeFirst. It fills while
     * connecting, checking, disconnecting or unconnected, and when every slot is busy.
     */
    private Deque<Job> jobQueue;
    private String connectionName;
    /**
     * Built lazily by itemMap() and then kept for the life of the source.
     */
    private Map<String, Item> itemMap;
    /**
     * Pending retry scheduled after a failed connect or check. It is set in
     * onConnectionTaskCompleted and cancelled if the last active job leaves while UNCONNECTED.
     */
    private Future<?> connectTimerFuture;
    /**
     * Declared volatile so that a value written by a task's cancel call is seen by subclass code
     * reading isTaskCancelled on another thread. It is reset to false before each task is
     * submitted.
     */
    private volatile boolean taskCancelled;
    private EnumMap<State, StateActions> stateActionsMap;
    private final StateMachine<State, StateActions> stateMachine;   
    /**
     * Delay handed to scheduleCommand before retrying a failed connect or check.
     */
    private long minimumInterval;
    /**
     * Pool size passed to connect and the cap on jobs run at once. attach resolves it to a value
     * from 1 to 5.
     */
    private int connectionCount;
    
    
    /**
     * Builds the source id from the type and connection name and asks the type for the retry
     * interval. It then registers one StateActions object for each of the seventeen states, so
     * every dispatch finds a handler, and the machine starts at NO_JOBS_PINNED.
     */
    protected Source(SourceType type, String connectionName) {
        this.connectionName = connectionName;
        this.sourceId = DXIds.newId(type.getSourceTypeId(), connectionName, type.getSourcePath());
        this.jobQueue = new LinkedList<>();
        this.minimumInterval = type.getMinimumInterval(this);
        this.stateActionsMap = new EnumMap<>(State.class);
        this.stateActionsMap.put(State.NO_JOBS_PINNED, new NoJobsPinnedActions());
        this.stateActionsMap.put(State.JOBS_PINNED, new JobsPinnedActions());
        this.stateActionsMap.put(State.CONNECTED, new ConnectedActions());
        this.stateActionsMap.put(State.UNCONNECTED, new UnconnectedActions());
        this.stateActionsMap.put(State.JOB_RUNNING, new JobRunningActions());
        this.stateActionsMap.put(State.JOB_RUNNING_NO_JOBS_ACTIVE, new JobRunningNoJobsActiveActions());
        this.stateActionsMap.put(State.JOB_RUNNING_NO_JOBS_PINNED, new JobRunningNoJobsPinnedActions());
        this.stateActionsMap.put(State.CONNECTING, new ConnectingActions());
        this.stateActionsMap.put(State.CONNECTING_NO_JOBS_ACTIVE, new ConnectingNoJobsActiveActions());
        this.stateActionsMap.put(State.CONNECTING_NO_JOBS_PINNED, new ConnectingNoJobsPinnedActions());
        this.stateActionsMap.put(State.CHECKING, new CheckingActions());
        this.stateActionsMap.put(State.CHECKING_NO_JOBS_ACTIVE, new CheckingNoJobsActiveActions());
        this.stateActionsMap.put(State.CHECKING_NO_JOBS_PINNED, new CheckingNoJobsPinnedActions());
        this.stateActionsMap.put(State.DISCONNECTING, new DisconnectingActions());
        this.stateActionsMap.put(State.DISCONNECTING_NO_JOBS_ACTIVE, new DisconnectingNoJobsActiveActions());
        this.stateActionsMap.put(State.DISCONNECTING_NO_JOBS_PINNED, new DisconnectingNoJobsPinnedActions());
        this.stateActionsMap.put(State.REMOVED, new RemovedActions());
        // The anonymous machine reads the engine field on each call, so it sees the engine that
        // attach sets later rather than the null present here.
        this.stateMachine = new StateMachine<State, StateActions>(this.stateActionsMap, State.NO_JOBS_PINNED) {
            @Override URI getId() {
                return Source.this.sourceId;
            }
            @Override Engine getEngine() {
                return Source.this.engine;
            }
        };
    }
    
    
    public abstract SourceType getSourceType();
    
    
    public URI getSourceId() {
        return this.sourceId;
    }


    public String getConnectionName() {
        return this.connectionName;
    }
    
    
    /**
     * Subclass hooks. connect, check and disconnect run on a task thread, not the metrics thread.
     * Each cancel hook returns whether the running call was stopped, and that result is stored for
     * isTaskCancelled. jobMap supplies the jobs used by attach, itemMap and remove.
     */
    protected abstract String getConnectionDisplayName();
    protected abstract Map<String, ? extends Job> jobMap();
    protected abstract void connect(int poolSize);
    protected abstract void check();
    protected abstract void disconnect();
    protected abstract boolean cancelConnect();
    protected abstract boolean cancelCheck();
    protected abstract boolean cancelDisconnect();
    
    
    /**
     * Lets a running connect, check or disconnect see whether its task's cancel call succeeded.
     */
    protected boolean isTaskCancelled() {
        return this.taskCancelled;
    }
    
    
    /**
     * Note: 'Metrics Thread' required.
     */
    void attach(Engine newEngine) {
        assert Engine.isMetricsThread();
        
        this.engine = newEngine;
        
        PropertyService propertyService = newEngine.getPropertyService();
        
        
        // The pool size comes first from a per-source property, where -1 means unset, and
        // otherwise from the source type's property, which defaults to 1. It is then clamped to
        // 1..5: a stored 8 becomes 5, a stored 0 becomes 1, and an unset source value with a type
        // value of 3 gives 3.
        this.connectionCount = (int)propertyService.get(this.sourceId, "connectionCount", -1l);
        if (this.connectionCount < 0) {
            this.connectionCount = (int)propertyService.get(getSourceType().getSourceTypeId(), "connectionCount", 1l);
        }    
        if (this.connectionCount > 5) {
            this.connectionCount = 5;   // limit to maximum of 5
        }
        else if (this.connectionCount < 1) {
            this.connectionCount = 1;
        }    
        logger.log(Level.INFO, "source ''{0}'' opened with pool size {1}", new Object[] { this.sourceId, this.connectionCount });
        
        // Each job gets the same engine before the SOURCE_ADD notification is queued.
        for (Job job : jobMap().values()) {
            job.attach(newEngine);
        }    
        
        newEngine.addNotification(new EngineNotification<DXSourceAdd>(newEngine) {
            @Override DXSourceAdd createEvent() {
                return createSourceAddEvent(DXEvent.Type.SOURCE_ADD, Source.this);
            }
            @Override void callListener(DXEngineListener listener, DXSourceAdd event) {
                listener.onAdd(event);
            }
        }); 
    }
    
    
    Engine getEngine() {
        return this.engine;
    }
    
    
    /**
     * Current state of the machine. Handlers return this value to mean no transition.
     */
    State getState() {
        return this.stateMachine.getState();
    }    
    
    
    /**
     * Note: Metrics Thread required.
     */
    Map<String, Item> itemMap() {
        assert Engine.isMetricsThread();
        
        // Built once, on the first call, by merging every job's items keyed by item path; if two
        // jobs share a path, the job iterated later wins. The map is assigned only here and never
        // cleared, so items added to jobs afterwards are not seen.
        if (this.itemMap == null) {
            this.itemMap = new HashMap<>();
            for (Job job : jobMap().values()) {
                for (Item item : job.itemMap().values()) {
                    this.itemMap.put(item.getItemType().getItemPath(), item);
                }    
            }    
        }    
        
        return this.itemMap;
    }    
    
    
    long getMinimumInterval() {
        return this.minimumInterval;
    }    
    
    
    /**
     * Affects only retries scheduled after this call; a timer already pending keeps the delay it
     * was given.
     */
    void setMinimumInterval(long minimumInterval) {
        this.minimumInterval = minimumInterval;
    }    
    
    
    /**
     * Base for every event built below. Dispatching routes the event to this source's machine,
     * which calls callResponse with the current state's handlers and moves to the state it
     * returns.
     */
    private abstract class SourceInputEvent extends InputEventImplementation<State, StateActions> {
        
        @Override void dispatch() {
            Source.this.stateMachine.dispatch(this);
        }
    }
    
    
    /**
     * Each factory captures its arguments in the event, so the handler sees them when the machine
     * dispatches the event later rather than when it is created.
     */
    InputEvent createJobPinned() {
        return new SourceInputEvent() {
            @Override State callResponse(StateActions responses) {
                return responses.jobPinned();
            }    
            @Override String getName() {
                return "jobPinned";
            }
        };    
    }
    
    
    InputEvent createJobUnpinned() {
        return new SourceInputEvent() {
            @Override State callResponse(StateActions responses) {
                return responses.jobUnpinned();
            }    
            @Override String getName() {
                return "jobUnpinned";
            }
        };    
    }    
    
    
    InputEvent createJobActivated() {
        return new SourceInputEvent() {
            @Override State callResponse(StateActions responses) {
                return responses.jobActivated();
            }    
            @Override String getName() {
                return "jobActivated";
            }
        };    
    }    
    
    
    InputEvent createJobInactivated() {
        return new SourceInputEvent() {
            @Override State callResponse(StateActions responses) {
                return responses.jobInactivated();
            }    
            @Override String getName() {
                return "jobInactivated";
            }
        };    
    }
    
    
    InputEvent createQueueJob(final Job job) {
        return new SourceInputEvent() {
            @Override State callResponse(StateActions responses) {
                return responses.queueJob(job);
            }    
            @Override String getName() {
                return "queueJob";
            }
        };    
    }    
    
    
    InputEvent createCancelQueueJob(final Job job) {
        return new SourceInputEvent() {
            @Override State callResponse(StateActions responses) {
                return responses.cancelQueueJob(job);
            }    
            @Override String getName() {
                return "cancelQueueJob";
            }
        };    
    }    
    
    
    /**
     * A null exception means the run succeeded, and handlers branch on that.
     */
    InputEvent createJobRunCompleted(final DXException exception) {
        return new SourceInputEvent() {
            @Override State callResponse(StateActions responses) {
                return responses.jobRunCompleted(exception);
            }    
            @Override String getName() {
                return "jobRunCompleted";
            }
        };    
    }
    
    
    /**
     * Raised by the retry command scheduled in onConnectionTaskCompleted. Only UNCONNECTED acts on
     * it, and REMOVED ignores it.
     */
    InputEvent createConnectTimerExpired() {
        return new SourceInputEvent() {
            @Override State callResponse(StateActions responses) {
                return responses.connectTimerExpired();
            }    
            @Override String getName() {
                return "connectTimerExpired";
            }
        };    
    }    
    
    
    InputEvent createConnectCompleted(final DXException exception) {
        return new SourceInputEvent() {
            @Override State callResponse(StateActions responses) {
                return responses.connectCompleted(exception);
            }    
            @Override String getName() {
                return "connectCompleted";
            }
        };    
    }    
    
    
    InputEvent createCheckCompleted(final DXException exception) {
        return new SourceInputEvent() {
            @Override State callResponse(StateActions responses) {
                return responses.checkCompleted(exception);
            }    
            @Override String getName() {
                return "checkCompleted";
            }
        };    
    }    
    
    
    InputEvent createDisconnectCompleted() {
        return new SourceInputEvent() {
            @Override State callResponse(StateActions responses) {
                return responses.disconnectCompleted();
            }    
            @Override String getName() {
                return "disconnectCompleted";
            }
        };    
    }    
    
    
    /**
     * Raised by remove() after the per-job remove events. Only NO_JOBS_PINNED acts on it; REMOVED
     * ignores it, and every other state logs it as unexpected.
     */
    InputEvent createRemoveSource() {
        return new SourceInputEvent() {
            @Override State callResponse(StateActions responses) {
                return responses.removeSource();
            }    
            @Override String getName() {
                return "removeSource";
            }
        };    
    }    
    
    
    /**
     * Handler set for one state, in which every method returns the next state. The event methods
     * with bodies here log an event the state does not expect and keep the current state, so
     * subclasses override only the events they handle. The helpers further down submit tasks and
     * queue notifications used by several states.
     */
    private abstract class StateActions {
        abstract State jobPinned();
        abstract State jobUnpinned();
        abstract State jobActivated();
        abstract State jobInactivated();
        State queueJob(Job job) {
            logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            return Source.this.getState();
        }
        State cancelQueueJob(Job job) {
            logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            return Source.this.getState();
        }
        State jobRunCompleted(DXException exception) {
            logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            return Source.this.getState();
        }
        State connectTimerExpired() {
            logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            return Source.this.getState();
        }
        State connectCompleted(DXException exception) {
            logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            return Source.this.getState();
        }
        State checkCompleted(DXException exception) {
            logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            return Source.this.getState();
        }
        State disconnectCompleted() {
            logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            return Source.this.getState();
        }
        State removeSource() {
            logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            return Source.this.getState();
        }    
        /**
         * Queues a remove event for every job, then the source's own remove event, and returns
         * NO_JOBS_PINNED. When removeSource is later dispatched, the NoJobsPinnedActions handler
         * notifies listeners, deregisters the source and moves to REMOVED.
         */
        State remove() {
            for (Job job : jobMap().values()) {
                Source.this.engine.addEvent(job.createRemoveJob());
            }    
            
            Source.this.engine.addEvent(createRemoveSource());
            
            return State.NO_JOBS_PINNED;
        }    
        
        void submitConnectTask() {
            // The cancel flag is cleared before submitting, so a value from an earlier task cannot
            // carry into this one. The task runs callConnect off the metrics thread, and its
            // cancel stores the subclass result for isTaskCancelled.
            Source.this.taskCancelled = false;
            Source.this.engine.submitTask(new Task() {
                @Override void execute() {
                    callConnect();
                }    
                @Override boolean cancel() {
                    Source.this.taskCancelled = cancelConnect();
                    return Source.this.taskCancelled;
                }    
                @Override String getLabel() {
                    return MetricsResources.format("METRICS_LABEL_CONNECTING_SOURCE", Source.this.getConnectionDisplayName());
                }    
                @Override URI getId() {
                    return Source.this.sourceId;
                }    
                @Override String getName() {
                    return "connect";
                }    
            });
        }    
        
        /**
         * Same pattern as submitConnectTask, running callCheck and labelled as checking.
         */
        void submitCheckTask() {
            Source.this.taskCancelled = false;
            Source.this.engine.submitTask(new Task() {
                @Override void execute() {
                    callCheck();
                }    
                @Override boolean cancel() {
                    Source.this.taskCancelled = cancelCheck();
                    return Source.this.taskCancelled;
                }    
                @Override String getLabel() {
                    return MetricsResources.format("METRICS_LABEL_CHECKING_SOURCE", Source.this.getConnectionDisplayName());
                }    
                @Override URI getId() {
                    return Source.this.sourceId;
                }    
                @Override String getName() {
                    return "check";
                }    
            });
        }    
        
        /**
         * Same pattern as submitConnectTask, running callDisconnect and labelled as disconnecting.
         */
        void submitDisconnectTask() {
            Source.this.taskCancelled = false;
            Source.this.engine.submitTask(new Task() {
                @Override void execute() {
                    callDisconnect();
                }    
                @Override boolean cancel() {
                    Source.this.taskCancelled = cancelDisconnect();
                    return Source.this.taskCancelled;
                }    
                @Override String getLabel() {
                    return MetricsResources.format("METRICS_LABEL_DISCONNECTING_SOURCE", Source.this.getConnectionDisplayName());
                }    
                @Override URI getId() {
                    return Source.this.sourceId;
                }    
                @Override String getName() {
                    return "disconnect";
                }    
            });
        }    
        
        /**
         * Runs connect with the pool size and turns a DXException, or a RuntimeException wrapped
         * in a new DXException, into the completion result, where null means success. The result
         * goes back through the engine's command queue, whose command adds a connectCompleted
         * event, rather than being dispatched from this worker thread.
         */
        void callConnect() {
            assert !Engine.isMetricsThread();
            
            DXException connectError = null;
            
            try {
                connect(Source.this.connectionCount);
            }
            catch (DXException ex) {
                connectError = ex;
            }
            catch (RuntimeException ex) {
                connectError = new DXException(ex);
            }    
            
            final DXException finalConnectError = connectError;
            Source.this.engine.enqueueCommand(new Command() {
                @Override void execute() {
                    Source.this.engine.addEvent(createConnectCompleted(finalConnectError));
                }    
                @Override URI getId() {
                    return Source.this.sourceId;
                }    
                @Override String getName() {
                    return "connectCompleted";
                }    
            });
        }    
        
        /**
         * Same shape as callConnect, but calls check and ends in a checkCompleted event carrying
         * the error or null.
         */
        void callCheck() {
            assert !Engine.isMetricsThread();
            
            DXException connectError = null;
            
            try {
                check();
            }
            catch (DXException ex) {
                connectError = ex;
            }
            catch (RuntimeException ex) {
                connectError = new DXException(ex);
            }    
            
            final DXException finalConnectError = connectError;
            Source.this.engine.enqueueCommand(new Command() {
                @Override void execute() {
                    Source.this.engine.addEvent(createCheckCompleted(finalConnectError));
                }    
                @Override URI getId() {
                    return Source.this.sourceId;
                }    
                @Override String getName() {
                    return "checkCompleted";
                }    
            });
        }    
        
        /**
         * disconnect declares no checked exception, so only runtime failures are caught. They are
         * logged and dropped, and disconnectCompleted is raised without an error, so every
         * disconnect attempt ends in that event.
         */
        void callDisconnect() {
            assert !Engine.isMetricsThread();
            
            DXException exception = null;
            
            try {
                disconnect();
            }
            catch (RuntimeException ex) {
                exception = new DXException(ex);
            }
            
            if (exception != null) {
                logger.log(Level.WARNING, "Error attempting to close metrics source connection", exception);
            }    
            
            Source.this.engine.enqueueCommand(new Command() {
                @Override void execute() {
                    Source.this.engine.addEvent(createDisconnectCompleted());
                }    
                @Override URI getId() {
                    return Source.this.sourceId;
                }    
                @Override String getName() {
                    return "disconnectCompleted";
                }    
            });
        }    
        
        /**
         * Notifications are queued on the engine, and the SOURCE_CONNECT event itself is built by
         * the notification's createEvent.
         */
        void notifyConnect() {
            Source.this.engine.addNotification(new EngineNotification<DXSourceUpdate>(Source.this.engine) {
                @Override DXSourceUpdate createEvent() {
                    return createSourceUpdateEvent(DXEvent.Type.SOURCE_CONNECT, Source.this);
                }
                @Override void callListener(DXEngineListener listener, DXSourceUpdate event) {
                    listener.onConnect(event);
                }
            });            
        }    
        
        /**
         * The exception is handed to onDisconnect with the event. Callers pass the failure that
         * led to the disconnect, or null for a close that follows normal inactivity.
         */
        void notifyDisconnect(final DXException exception) {
            Source.this.engine.addNotification(new EngineNotification<DXSourceUpdate>(Source.this.engine) {
                @Override DXSourceUpdate createEvent() {
                    return createSourceUpdateEvent(DXEvent.Type.SOURCE_DISCONNECT, Source.this);
                }
                @Override void callListener(DXEngineListener listener, DXSourceUpdate event) {
                    listener.onDisconnect(event, exception);
                }
            });            
        }    
        
        void notifyRemove() {
            Source.this.engine.addNotification(new EngineNotification<DXSourceUpdate>(Source.this.engine) {
                @Override DXSourceUpdate createEvent() {
                    return createSourceUpdateEvent(DXEvent.Type.SOURCE_REMOVE, Source.this);
                }
                @Override void callListener(DXEngineListener listener, DXSourceUpdate event) {
                    listener.onRemove(event);
                }
            });            
        }    
    }
        
    
    /**
     * Base for states with no pins. The first pin raises the count to one, and onPinnedJobs picks
     * the matching pinned state. Unpin, activate and inactivate cannot happen without a pin, so
     * they are logged.
     */
    private abstract class AbstractNoJobsPinnedActions extends StateActions {
        @Override State jobPinned() {
            Source.this.pinnedJobCount++;
            
            return onPinnedJobs();
        }    
        @Override State jobUnpinned() {
            logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            return Source.this.getState();
        }
        @Override State jobActivated() {
            logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            return Source.this.getState();
        }
        @Override State jobInactivated() {
            logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            return Source.this.getState();
        }
        abstract State onPinnedJobs();
    }    
        
    
    /**
     * Base for states with pins but no active jobs. Pins are counted, the last unpin calls
     * onNoPinnedJobs, and the first activation calls onActiveJobs. Inactivation is logged because
     * nothing is active.
     */
    private abstract class AbstractNoJobsActiveActions extends StateActions {
        @Override State jobPinned() {
            Source.this.pinnedJobCount++;
            
            return Source.this.getState();
        }    
        @Override State jobUnpinned() {
            Source.this.pinnedJobCount--;
            
            // With two pins, one unpin leaves 1 and keeps the state; the next leaves 0 and hands
            // off to onNoPinnedJobs.
            return (Source.this.pinnedJobCount == 0) ? onNoPinnedJobs() : Source.this.getState();
        }
        @Override State jobActivated() {
            Source.this.activeJobCount++;
            
            return onActiveJobs();
        }
        @Override State jobInactivated() {
            logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            return Source.this.getState();
        }
        
        abstract State onNoPinnedJobs();
        abstract State onActiveJobs();
    }    
        
    
    /**
     * Base for states with at least one active job. Pins are counted, but the last pin cannot be
     * dropped while jobs are active: an unpin at a count of 1 is logged and the count is kept.
     * Jobs queued here wait in jobQueue until a connection is ready, and the last inactivation
     * calls onNoActiveJobs.
     */
    private abstract class AbstractJobsActiveActions extends StateActions {
        @Override State jobPinned() {
            Source.this.pinnedJobCount++;
            
            return Source.this.getState();
        }    
        @Override State jobUnpinned() {
            if (Source.this.pinnedJobCount > 1) {
                Source.this.pinnedJobCount--;
            }
            else {
                logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            }
            
            return Source.this.getState();
        }
        @Override State jobActivated() {
            Source.this.activeJobCount++;
            
            return Source.this.getState();
        }
        @Override State jobInactivated() {
            Source.this.activeJobCount--;
            
            return (Source.this.activeJobCount == 0) ? onNoActiveJobs() : Source.this.getState();
        }
        @Override State queueJob(Job job) {
            // Appends to the back of the queue; a job already present is logged.
            if (Source.this.jobQueue.contains(job)) {
                logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            }
            Source.this.jobQueue.addLast(job);
            
            return Source.this.getState();
        }    
        @Override State cancelQueueJob(Job job) {
            // Removes the job if it is still waiting. A job not in the queue, for example one
            // already started, is logged and nothing changes.
            if (!Source.this.jobQueue.remove(job)) {
                logger.log(Level.SEVERE, "unexpected state machine event whilst in state ''{0}'' for source ''{1}''", new Object[] { Source.this.getState(), Source.this.sourceId });
            }
            
            return Source.this.getState();
        }    
        
        abstract State onNoActiveJobs();
        
        /**
         * Shared by connect and check completion. On success it starts queued jobs up to the pool
         * size. With connectionCount 3 and five queued, the first job sets jobRunningCount to 1,
         * the loop starts two more to reach 3, two stay queued, and the state is JOB_RUNNING; an
         * empty queue gives CONNECTED instead. On failure it schedules connectTimerExpired after
         * minimumInterval and returns UNCONNECTED.
         */
        State onConnectionTaskCompleted(DXException exception) {
            if (Source.this.jobRunningCount != 0) {
                logger.log(Level.SEVERE, "unexpected condition in state ''{0}'' for source ''{1}'' = job running count > 0", new Object[] { Source.this.getState(), Source.this.sourceId });
            }
            
            State newState;
            if (exception == null) {
                Job queuedJob = removeFirstQueuedJob();
                
                if (queuedJob != null) {
                    // Assigned rather than incremented, because no job is expected to be running
                    // on entry, as the check above logs.
                    Source.this.jobRunningCount = 1;
                    Source.this.engine.addEvent(queuedJob.createStartRun());
                    
                    // Stops at the pool size or when the queue runs dry, whichever comes first.
                    while (Source.this.jobRunningCount < Source.this.connectionCount) {
                        Job job = removeFirstQueuedJob();
                        if (job == null) {
                            break;
                        }
                        
                        Source.this.jobRunningCount++;
                        Source.this.engine.addEvent(job.createStartRun());
                    }
                    
                    newState = State.JOB_RUNNING;
                }
                else {
                    newState = State.CONNECTED;
                }    
            }    
            else {
                Source.this.connectTimerFuture = Source.this.engine.scheduleCommand(Source.this.minimumInterval, new Command() {
                    @Override void execute() {
                        Source.this.engine.addEvent(createConnectTimerExpired());
                    }    
                    @Override URI getId() {
                        return Source.this.sourceId;
                    }    
                    @Override String getName() {
                        return "connectTimerExpired";
                    }    
                });
                
                newState = State.UNCONNECTED;
            }    
            
            return newState;
        }    
        
        /**
         * Returns null on an empty queue instead of the NoSuchElementException that
         * Deque.removeFirst throws.
         */
        Job removeFirstQueuedJob() {
            Job job = null;
            
            if (Source.this.jobQueue.size() > 0) {
                job = Source.this.jobQueue.removeFirst();
            }    
            
            return job;
        }    
    }    
        
    
    /**
     * Idle stage. A pin moves to JOBS_PINNED, and removeSource, raised by remove(), notifies
     * listeners, deregisters from the engine and ends in REMOVED.
     */
    private class NoJobsPinnedActions extends AbstractNoJobsPinnedActions {
        @Override State onPinnedJobs() {
            return State.JOBS_PINNED;
        }
        @Override State removeSource() {
            notifyRemove();
            
            Source.this.engine.removeSource(Source.this);
            
            logger.log(Level.INFO, "source ''{0}'' closed", new Object[] { Source.this.sourceId });
            return State.REMOVED;
        }    
    }    
        
    
    /**
     * Pinned but with nothing active and no connection. The first activation starts a connect, and
     * dropping the last pin tears the source down through remove().
     */
    private class JobsPinnedActions extends AbstractNoJobsActiveActions {
        @Override State onNoPinnedJobs() {
            return remove();
        }    
        @Override State onActiveJobs() {
            submitConnectTask();
            
            return State.CONNECTING;
        }    
    }    
        
    
    /**
     * Connection open and idle. The last inactivation closes the connection and tells listeners of
     * a disconnect with no error.
     */
    private class ConnectedActions extends AbstractJobsActiveActions {
        @Override State onNoActiveJobs() {
            submitDisconnectTask();
            notifyDisconnect(null);
            
            return State.DISCONNECTING_NO_JOBS_ACTIVE;
        }
        /**
         * No job is running in this state, so a queued job starts at once and takes the first
         * slot.
         */
        @Override State queueJob(Job job) {
            Source.this.engine.addEvent(job.createStartRun());
            Source.this.jobRunningCount++;
            
            return State.JOB_RUNNING;
        }    
    }    
        
    
    /**
     * Waiting out the retry delay after a failed connect or check. When the timer fires the source
     * connects again. If the last active job leaves first, the timer is cancelled without
     * interrupting a running command, as Future.cancel(false) does, and the source returns to
     * JOBS_PINNED.
     */
    private class UnconnectedActions extends AbstractJobsActiveActions {
        @Override State onNoActiveJobs() {
            cancelConnectTimer();
            
            return State.JOBS_PINNED;
        }
        @Override State connectTimerExpired() {
            submitConnectTask();
            
            return State.CONNECTING;
        }    
        
        private void cancelConnectTimer() {
            Source.this.connectTimerFuture.cancel(false);
            Source.this.connectTimerFuture = null;
        }    
    }    
        
    
    private class JobRunningActions extends AbstractJobsActiveActions {
        @Override State onNoActiveJobs() {
            return State.JOB_RUNNING_NO_JOBS_ACTIVE;
        }
        /**
         * Starts the job if a pooled slot is free and otherwise queues it: with connectionCount 2
         * and two jobs running, a third job waits.
         */
        @Override State queueJob(Job job) {
            if (Source.this.jobRunningCount < Source.this.connectionCount) {
                Source.this.jobRunningCount++;
                Source.this.engine.addEvent(job.createStartRun());
            }
            else {
                Source.this.jobQueue.addLast(job);
            }    
            
            return Source.this.getState();
        }    
        /**
         * On success the finished job's slot passes straight to the next queued job, so
         * jobRunningCount stays the same. If the queue is empty the count drops, and reaching 0
         * means CONNECTED. On failure the count drops without starting queued jobs, and once the
         * last run ends a check task tests the connection; after the check,
         * onConnectionTaskCompleted drains the queue.
         */
        @Override State jobRunCompleted(DXException exception) {
            State newState;
            
            if (exception == null) {
                Job job = removeFirstQueuedJob();
                if (job != null) {
                    Source.this.engine.addEvent(job.createStartRun());
                    newState = State.JOB_RUNNING;
                }
                else {
                    Source.this.jobRunningCount--;
                    newState = (Source.this.jobRunningCount == 0) ? State.CONNECTED : State.JOB_RUNNING;
                }    
            }
            else {
                Source.this.jobRunningCount--;
                if (Source.this.jobRunningCount == 0) {
                    submitCheckTask();
                    newState = State.CHECKING;
                }
                else {
                    newState = State.JOB_RUNNING;
                }
            }
            
            return newState;
        }    
    }    
        
    
    /**
     * Jobs are still running after the last active job left. A new activation returns to
     * JOB_RUNNING. When the last run ends the connection is closed, and listeners get that run's
     * error or null.
     */
    private class JobRunningNoJobsActiveActions extends AbstractNoJobsActiveActions {
        @Override State onNoPinnedJobs() {
            return State.JOB_RUNNING_NO_JOBS_PINNED;
        }    
        @Override State onActiveJobs() {
            return State.JOB_RUNNING;
        }    
        @Override State jobRunCompleted(DXException exception) {
            Source.this.jobRunningCount--;
            
            State newState;
            if (Source.this.jobRunningCount == 0) {
                submitDisconnectTask();
                notifyDisconnect(exception);
                newState = State.DISCONNECTING_NO_JOBS_ACTIVE;
            }
            else {
                newState = Source.this.getState();
            }    
            
            return newState;
        }    
    }    
        
    
    /**
     * Same as JobRunningNoJobsActiveActions but with no pins left, so the disconnect leads to
     * DISCONNECTING_NO_JOBS_PINNED and then to removal, unless a pin arrives first.
     */
    private class JobRunningNoJobsPinnedActions extends AbstractNoJobsPinnedActions {
        @Override State onPinnedJobs() {
            return State.JOB_RUNNING_NO_JOBS_ACTIVE;
        }
        @Override State jobRunCompleted(DXException exception) {
            Source.this.jobRunningCount--;
            
            State newState;
            if (Source.this.jobRunningCount == 0) {
                submitDisconnectTask();
                notifyDisconnect(exception);
                newState = State.DISCONNECTING_NO_JOBS_PINNED;
            }
            else {
                newState = Source.this.getState();
            }    
            
            return newState;
        }    
    }    
        
    
    private class ConnectingActions extends AbstractJobsActiveActions {
        @Override State onNoActiveJobs() {
            return State.CONNECTING_NO_JOBS_ACTIVE;
        }
        /**
         * Listeners hear of the connection only when it succeeded; a failure moves to UNCONNECTED
         * and waits to retry, with no notification.
         */
        @Override State connectCompleted(DXException exception) {
            State newState = onConnectionTaskCompleted(exception);
            if (newState != State.UNCONNECTED) {
                notifyConnect();
            }
            return newState;
        }    
    }    
        
    
    /**
     * A connect is in flight after activity ended. A successful connection is closed straight away
     * with no connect notification, and a failure returns to JOBS_PINNED with no retry timer.
     */
    private class ConnectingNoJobsActiveActions extends AbstractNoJobsActiveActions {
        @Override State onNoPinnedJobs() {
            return State.CONNECTING_NO_JOBS_PINNED;
        }    
        @Override State onActiveJobs() {
            return State.CONNECTING;
        }    
        @Override State connectCompleted(DXException exception) {
            State newState;
            
            if (exception == null) {
                submitDisconnectTask();
                newState = State.DISCONNECTING_NO_JOBS_ACTIVE;
            }
            else {
                newState = State.JOBS_PINNED;
            }    
            
            return newState;
        }
    }    
        
    
    /**
     * Same as ConnectingNoJobsActiveActions but with no pins left. A failure removes the source at
     * once, and success removes it after the disconnect completes.
     */
    private class ConnectingNoJobsPinnedActions extends AbstractNoJobsPinnedActions {
        @Override State onPinnedJobs() {
            return State.CONNECTING_NO_JOBS_ACTIVE;
        }    
        @Override State connectCompleted(DXException exception) {
            State newState;
            
            if (exception == null) {
                submitDisconnectTask();
                newState = State.DISCONNECTING_NO_JOBS_PINNED;
            }
            else {
                newState = remove();
            }    
            
            return newState;
        }    
    }    
        
    
    /**
     * Testing the connection after a failed run while jobs are still active. A passing check
     * restarts queued jobs through onConnectionTaskCompleted. A failing check schedules a retry
     * and reports the disconnect with the check's error.
     */
    private class CheckingActions extends AbstractJobsActiveActions {
        @Override State onNoActiveJobs() {
            return State.CHECKING_NO_JOBS_ACTIVE;
        }

        @Override State checkCompleted(DXException exception) {
            State newState = onConnectionTaskCompleted(exception);
            if (newState == State.UNCONNECTED) {
                notifyDisconnect(exception);
            }
            return newState;
        }
    }    
    
    
    /**
     * A check result arrives after activity ended. A live connection is closed, and a failed check
     * goes straight back to JOBS_PINNED.
     */
    private class CheckingNoJobsActiveActions extends AbstractNoJobsActiveActions {
        @Override State onNoPinnedJobs() {
            return State.CHECKING_NO_JOBS_PINNED;
        }    
        @Override State onActiveJobs() {
            return State.CHECKING;
        }    
        @Override State checkCompleted(DXException exception) {
            State newState;
            
            if (exception == null) {
                submitDisconnectTask();
                newState = State.DISCONNECTING_NO_JOBS_ACTIVE;
            }
            else {
                newState = State.JOBS_PINNED;
            }    
            
            // Placed after the branch so listeners are told of the disconnect in both outcomes,
            // with the check error or null.
            notifyDisconnect(exception);
            
            return newState;
        }    
    }    
        
    
    /**
     * Same as CheckingNoJobsActiveActions but with no pins left, so a failed check removes the
     * source at once and a passing one removes it after the close.
     */
    private class CheckingNoJobsPinnedActions extends AbstractNoJobsPinnedActions {
        @Override State onPinnedJobs() {
            return State.CHECKING_NO_JOBS_ACTIVE;
        }    
        @Override State checkCompleted(DXException exception) {
            State newState;
            
            if (exception == null) {
                submitDisconnectTask();
                newState = State.DISCONNECTING_NO_JOBS_PINNED;
            }
            else {
                newState = remove();
            }    
            
            notifyDisconnect(exception);
            
            return newState;
        }    
    }    
        
    
    /**
     * A job became active while the connection was closing, so once the close finishes a fresh
     * connect starts.
     */
    private class DisconnectingActions extends AbstractJobsActiveActions {
        @Override State onNoActiveJobs() {
            return State.DISCONNECTING_NO_JOBS_ACTIVE;
        }
        @Override State disconnectCompleted() {
            submitConnectTask();
            
            return State.CONNECTING;
        }    
    }    
        
    
    /**
     * The close finished with pins but nothing active, so the source goes back to JOBS_PINNED
     * until a job activates.
     */
    private class DisconnectingNoJobsActiveActions extends AbstractNoJobsActiveActions {
        @Override State onNoPinnedJobs() {
            return State.DISCONNECTING_NO_JOBS_PINNED;
        }    
        @Override State onActiveJobs() {
            return State.DISCONNECTING;
        }    
        @Override State disconnectCompleted() {
            return State.JOBS_PINNED;
        }    
    }    
        
    
    /**
     * The close finished with no pins, so the source is removed. A pin arriving before the close
     * completes turns this into DISCONNECTING_NO_JOBS_ACTIVE.
     */
    private class DisconnectingNoJobsPinnedActions extends AbstractNoJobsPinnedActions {
        @Override State onPinnedJobs() {
            return State.DISCONNECTING_NO_JOBS_ACTIVE;
        }    
        @Override State disconnectCompleted() {
            return remove();
        }    
    }
    
    
    /**
     * Terminal state. Every event is ignored without logging and the source stays REMOVED, so
     * events that arrive after removal change nothing.
     */
    private class RemovedActions extends StateActions {
        @Override State jobPinned() {
            return State.REMOVED;
        }
        @Override State jobUnpinned() {
            return State.REMOVED;
        }
        @Override State jobActivated() {
            return State.REMOVED;
        }
        @Override State jobInactivated() {
            return State.REMOVED;
        }
        @Override State queueJob(Job job) {
            return State.REMOVED;
        }
        @Override State cancelQueueJob(Job job) {
            return State.REMOVED;
        }
        @Override State jobRunCompleted(DXException exception) {
            return State.REMOVED;
        }
        @Override State connectTimerExpired() {
            return State.REMOVED;
        }
        @Override State connectCompleted(DXException exception) {
            return State.REMOVED;
        }    
        @Override State checkCompleted(DXException exception) {
            return State.REMOVED;
        }    
        @Override State disconnectCompleted() {
            return State.REMOVED;
        }    
        @Override State removeSource() {
            return State.REMOVED;
        }
    }    
        
}
