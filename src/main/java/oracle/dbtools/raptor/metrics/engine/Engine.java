/*
 * Keeps one process-wide engine that owns a Context and turns requests into Command objects for
 * the context's execution service to run. Listener requests are wrapped as ListenerEntry objects,
 * so adding and removing happen only when a register or unregister command executes. Commands that
 * target an object keep its URI and build the ObjectManager handle inside execution, not when the
 * command is built. Merge-set commands go straight to the ObjectManager, and the other object
 * commands go through the ObjectService. A diagnostics command writes the loaded type tree and
 * source state to the context logger.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.listener.DXAccessCallback;
import oracle.dbtools.raptor.metrics.listener.DXActivityListener;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;
import oracle.dbtools.raptor.support.MetaURLReference;

class Engine {
	static final Logger logger = Logger.getLogger(Engine.class.getName());

	/**
	 * Created eagerly, so the first use of Engine creates the Context and logs the start message
	 * during class initialization.
	 */
	private static final Engine theInstance = new Engine();
	
	
	static Engine getInstance() {
		return theInstance;
	}
	
	
	private final Context context;
	private final ObjectManager objectManager;
	
	
	/**
	 * The object manager is read from the context right after the context is created, so both
	 * fields always refer to the same context.
	 */
	private Engine() {
		context = Context.createContext();
		objectManager = context.getObjectManager();
		context.getLogger().log(Level.INFO, "metrics engine started");
	}
	
	
	Context getContext() {
		return context;
	}
	
	
	<V> ListenerEntry createItemListenerEntry(final URI itemId, final Class<V> changeClass, final DXItemListener<V> itemListener) {
		// The service is captured now, but each addListener or removeListener call builds a fresh
		// handle from itemId, and removal must pass the same listener object that was added.
		final ObjectService objectService = context.getObjectService();
		
		return new ListenerEntry() {
			@Override
			void addListener() {
				objectService.addItemListener(objectManager.createHandle(itemId), changeClass, itemListener);
			}
			
			@Override
			void removeListener() {
				objectService.removeItemListener(objectManager.createHandle(itemId), itemListener);
			}
		};
	}
	
	/**
	 * Activity listeners need no handle; the listener object itself is the key for adding and
	 * removing.
	 */
	ListenerEntry createActivityListenerEntry(final DXActivityListener activityListener) {
		final ActivityListenerService activityListenerService = context.getActivityListenerService();
		
		return new ListenerEntry() {
			@Override
			void addListener() {
				activityListenerService.addActivityListener(activityListener);
			}
			
			@Override
			void removeListener() {
				activityListenerService.removeActivityListener(activityListener);
			}
		};
	}
	
	/**
	 * The factory methods below only build commands; this is the Engine method that hands one to
	 * the execution service to run.
	 */
	void enqueueCommand(Command command) {
		context.getExecutionService().enqueueCommand(command);
	}
	
	
	/**
	 * The command has no target object, so getId returns null; when run, it adds every entry in
	 * list order.
	 */
	Command createRegisterListenersCommand(final List<ListenerEntry> listenerEntries) {
		return new Command() {
			@Override
			void execute() {
				registerListeners(listenerEntries);
			}
			
			@Override
			URI getId() {
				return null;
			}
			
			@Override
			String getName() {
				return "registerListeners";
			}
		};
	}
	
	
	/**
	 * The mirror of the register command; passing the same list removes exactly the entries that
	 * were added.
	 */
	Command createUnregisterListenersCommand(final List<ListenerEntry> listenerEntries) {
		return new Command() {
			@Override
			void execute() {
				unregisterListeners(listenerEntries);
			}
			
			@Override
			URI getId() {
				return null;
			}
			
			@Override
			String getName() {
				return "unregisterListeners";
			}
		};
	}
	
	
	/**
	 * The handle for sourceId is created only when executeImpl runs, and CallbackCommand receives
	 * the callback along with the context.
	 */
	Command createRequestSourceKeepAliveCommand(final URI sourceId, final DXOperationCallback callback) {
		return new CallbackCommand(context, callback) {
			@Override
			void executeImpl() {
				Engine.this.context.getObjectService().requestSourceKeepAlive(objectManager.createHandle(sourceId));
			}
			
			@Override
			URI getId() {
				return null;
			}
			
			@Override
			String getName() {
				return "requestSourceKeepAlive";
			}
		};
	}
	
	
	Command createRequestJobRunCommand(final URI jobId, final DXOperationCallback callback) {
		return new CallbackCommand(context, callback) {
			@Override
			void executeImpl() {
				Engine.this.context.getObjectService().requestJobRun(objectManager.createHandle(jobId));
			}
			
			@Override
			URI getId() {
				return null;
			}
			
			@Override
			String getName() {
				return "requestJobRun";
			}
		};
	}
	
	
	/**
	 * Merge sets are handled by the ObjectManager through the URL reference, not through a handle.
	 */
	Command createUseMergeSetCommand(final MetaURLReference urlRef, final DXOperationCallback callback) {
		return new CallbackCommand(context, callback) {
			@Override
			void executeImpl() {
				objectManager.useMergeSet(urlRef);
			}
			
			@Override
			URI getId() {
				return null;
			}
			
			@Override
			String getName() {
				return "useMergeSet";
			}
		};
	}
	
	
	/**
	 * No callback is involved: the command only writes the diagnostics report to the log.
	 */
	Command createDiagnosticsCommand(final boolean full) {
		return new Command() {
			@Override
			void execute() {
				diagnostics(full);
			}
			
			@Override
			URI getId() {
				return null;
			}
			
			@Override
			String getName() {
				return "diagnostics";
			}
		};
	}
	
	
	Command createReleaseMergeSetCommand(final MetaURLReference urlRef, final DXOperationCallback callback) {
		return new CallbackCommand(context, callback) {
			@Override
			void executeImpl() {
				objectManager.releaseMergeSet(urlRef);
			}
			
			@Override
			URI getId() {
				return null;
			}
			
			@Override
			String getName() {
				return "releaseMergeSet";
			}
		};
	}
	
	
	<T> Command createGetPropertyCommand(final URI id, final Class<T> type, final String propertyName, final DXAccessCallback<T> callback) {
		// Unlike the callback commands above, this one returns the property value from executeImpl
		// to AccessCommand and reports the target id from getId.
		return new AccessCommand<T>(context, callback) {
			@Override
			T executeImpl() {
				return Engine.this.context.getObjectService().getProperty(objectManager.createHandle(id), type, propertyName);
			}
			
			@Override
			URI getId() {
				return id;
			}
			
			@Override
			String getName() {
				return "get";
			}
		};
	}
	
	
	
	<T> Command createSetPropertyCommand(final URI id, final Class<T> type, final String propertyName, final T value, final DXOperationCallback callback) {
		return new CallbackCommand(context, callback) {
			@Override
			void executeImpl() {
				Engine.this.context.getObjectService().setProperty(objectManager.createHandle(id), type, propertyName, value, true);
			}

			@Override
			URI getId() {
				return id;
			}

			@Override
			String getName() {
				return "setProperty";
			}
		};
	}
	
	
	<T> Command createUseDefaultPropertyCommand(final URI id, final Class<T> type, final String propertyName, final DXOperationCallback callback) {
		return new CallbackCommand(context, callback) {
			@Override
			void executeImpl() {
				Engine.this.context.getObjectService().useDefaultProperty(objectManager.createHandle(id), type, propertyName, true);
			}

			@Override
			URI getId() {
				return id;
			}

			@Override
			String getName() {
				return "useDefaultProperty";
			}
		};
	}
	
	
	Command createInvokeOperationCommand(final URI operationId, final DXOperationCallback callback) {
		return new Command() {
			@Override
			void execute() {
				// The callback is handed to invokeOperation itself rather than wrapped in a
				// CallbackCommand, so completion is reported by the object service.
				context.getObjectService().invokeOperation(objectManager.createHandle(operationId), callback);
			}
			
			@Override
			URI getId() {
				return operationId;
			}
			
			@Override
			String getName() {
				return "invokeOperation";
			}
		};
	}
	
	
	private void registerListeners(final List<ListenerEntry> listenerEntries) {
		// An exception from one entry leaves the remaining entries in the list unprocessed.
		for (ListenerEntry entry: listenerEntries) {
			entry.addListener();
		}
	}
	
	
	private void unregisterListeners(final List<ListenerEntry> listenerEntries) {
		for (ListenerEntry entry: listenerEntries) {
			entry.removeListener();
		}
	}
	
	/**
	 * Builds the whole report in one StringBuilder and logs it as a single SEVERE record; only
	 * full mode adds the type tree of source, job and item types.
	 */
	private void diagnostics(final boolean full) {
		final StringBuilder builder = new StringBuilder();
		builder.append("------> DIAGNOSTICS ------>");
		if (full) {
			builder.append("\nSOURCE TYPES");
			boolean foundSourceType = false;
			for (SourceType type: objectManager.getSourceTypes()) {
				foundSourceType = true;
				builder.append("\n  ");
				builder.append(type.getTypeId());
				for (JobType jobType: type.jobTypeMap().values()) {
					builder.append("\n    ");
					builder.append(jobType.getTypeId());
					for (ItemType itemType: jobType.itemTypeMap().values()) {
						builder.append("\n      ");
						builder.append(itemType.getTypeId());
					}
				}
			}
			// Marks an empty type tree explicitly so the section is never left blank.
			if (!foundSourceType) {
				builder.append("\n -- none --");
			}
		}
		builder.append("\nLISTENERS");
		boolean foundSource = false;
		for (SourceInstance instance: objectManager.getSources()) {
			foundSource = true;
			builder.append("\n  ");
			builder.append(instance.getId()).append(" ").append(instance.getAutomaton().getCurrentStateName());
			// Only faulted jobs are listed under each source, each followed by its partitions'
			// items and the classes of their item listeners.
			for (JobInstance job: instance.getFaultedJobs()) {
				builder.append("\n    ");
				builder.append(job.getId()).append(" ").append(job.getAutomaton().getCurrentStateName());
				for (Object partition: job.getPartitions()) {
					
					// getPartitions yields plain Objects here, so each one is cast to JobPartition
					// to reach its items.
					for (ItemInstance item: ((JobPartition) partition).getItems()) {
						builder.append("\n      ");
						builder.append(item.getId().toString());
						for (DXItemListener listener: item.getItemListeners()) {
							builder.append("\n        ");
							builder.append(listener.getClass());
						}
					}
				}
			}
		}
		if (!foundSource) {
			builder.append("\n -- none --");
		}
		context.getLogger().log(Level.SEVERE, builder.toString());
	}
}
