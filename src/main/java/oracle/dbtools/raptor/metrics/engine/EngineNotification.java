/*
 * Base for notifications that turn engine model state into listener-facing event snapshots and
 * deliver each one to every engine listener. execute skips building the event when the engine has
 * no listeners; otherwise the subclass's createEvent builds it once and callListener hands it to
 * each listener in turn. The helper factories copy the engine's SourceType, JobType, ItemType,
 * Source, Job and Item objects into the DX listener classes. They walk nested maps keyed by URI,
 * so a source type carries its job types, which carry their item types, and a source carries its
 * jobs, which carry their items. Anonymous subclasses, as in Item, pick a factory and a listener
 * callback.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.metrics.listener.DXEngineBind;
import oracle.dbtools.raptor.metrics.listener.DXEngineListener;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.DXEvent;
import oracle.dbtools.raptor.metrics.listener.DXItem;
import oracle.dbtools.raptor.metrics.listener.DXItemType;
import oracle.dbtools.raptor.metrics.listener.DXItemUpdate;
import oracle.dbtools.raptor.metrics.listener.DXJob;
import oracle.dbtools.raptor.metrics.listener.DXJobType;
import oracle.dbtools.raptor.metrics.listener.DXJobTypeUpdate;
import oracle.dbtools.raptor.metrics.listener.DXJobUpdate;
import oracle.dbtools.raptor.metrics.listener.DXSource;
import oracle.dbtools.raptor.metrics.listener.DXSourceAdd;
import oracle.dbtools.raptor.metrics.listener.DXSourceType;
import oracle.dbtools.raptor.metrics.listener.DXSourceTypeAdd;
import oracle.dbtools.raptor.metrics.listener.DXSourceTypeMerge;
import oracle.dbtools.raptor.metrics.listener.DXSourceTypeUpdate;
import oracle.dbtools.raptor.metrics.listener.DXSourceUpdate;
import oracle.dbtools.raptor.metrics.listener.DXUnbind;

/**
 * A notification that notifies all engine listeners that
 * a high level engine event has occurred.
 */
abstract
class EngineNotification<E extends DXEvent> extends Notification
{

        /**
         * Read on each execute, so the listeners called are those registered when the notification
         * runs, not when it was created.
         */
        private final Engine engine;  // the engine from which this notification came

        EngineNotification(Engine engine)
        {
                this.engine = engine;
        }

        @Override
        void execute()
        {
                // The size check avoids building a possibly large snapshot, such as a full engine
                // bind, when no listener would receive it.
                if (engine.engineListeners().size() > 0) {
                        callListeners(createEvent());
                }
        }

        /**
         * For each listener, call {@link #callListener} with the event.
         *
         * @param event the event to deliver.
         */
        void callListeners(E event)
        {
                // The one event built in execute is shared by all listeners, which are called in
                // the order engineListeners returns them.
                for (DXEngineListener del : engine.engineListeners()) {
                        callListener(del, event);
                }
        }

        /**
         * Constructs an XxxEvent object with relevant information about the subject matter.
         */
        abstract E createEvent();

        /**
         * Call a listener with the event.
         */
        abstract void callListener(DXEngineListener dsl, E event);


        /**
         * Error and unbind events pass null where the add and update factories pass a URI id.
         */
        DXError createErrorEvent(DXEvent.Type type, DXException de)
        {
                return new DXError(type, null, de);
        }

        DXUnbind createUnbindEvent(DXEvent.Type type)
        {
                return new DXUnbind(type, null);
        }

        /**
         * Builds a full snapshot of the engine: every source type and every source is copied, with
         * their nested job types, jobs, item types and items, into two maps keyed by URI id.
         */
        DXEngineBind createEngineBindEvent(DXEvent.Type type, Engine engine)
        {
                Map<URI, DXSourceType> sourceTypeMap = new HashMap<URI, DXSourceType>();
                for (SourceType sourceType : engine.sourceTypeMap().values()) {
                        sourceTypeMap.put(sourceType.getSourceTypeId(), createSourceTypeObject(sourceType));
                }
                Map<URI, DXSource> sourceMap = new HashMap<URI, DXSource>();
                for (Source source : engine.sourceMap().values()) {
                        sourceMap.put(source.getSourceId(), createSourceObject(source));
                }
                return new DXEngineBind(type, sourceTypeMap, sourceMap);
        }

        DXSourceTypeAdd createSourceTypeAddEvent(DXEvent.Type type, SourceType sourceType)
        {
                return new DXSourceTypeAdd(type, sourceType.getSourceTypeId(), createSourceTypeObject(sourceType));
        }

        /**
         * Sends only the job type map, rebuilt from the source type's current job types, without
         * the default minimum interval.
         */
        DXSourceTypeMerge createSourceTypeMergeEvent(DXEvent.Type type, SourceType sourceType)
        {
                return new DXSourceTypeMerge(type, sourceType.getSourceTypeId(), createJobTypeMap(sourceType));
        }

        /**
         * Carries only the default minimum interval, without any job types.
         */
        DXSourceTypeUpdate createSourceTypeUpdateEvent(DXEvent.Type type, SourceType sourceType)
        {
                return new DXSourceTypeUpdate(type, sourceType.getSourceTypeId(), sourceType.getDefaultMinimumInterval());
        }

        /**
         * Carries the job type's default interval and default-disabled flag, but no item types.
         */
        DXJobTypeUpdate createJobTypeUpdateEvent(DXEvent.Type type, JobType jobType)
        {
                return new DXJobTypeUpdate(type, jobType.getJobTypeId(), jobType.getDefaultMinimumInterval(), jobType.isDefaultDisabled());
        }

        DXSourceAdd createSourceAddEvent(DXEvent.Type type, Source source)
        {
                return new DXSourceAdd(type, source.getSourceId(), createSourceObject(source));
        }

        DXSourceUpdate createSourceUpdateEvent(DXEvent.Type type, Source source)
        {
                // Reduces the source state to its connected flag.
                return new DXSourceUpdate(type, source.getSourceId(), source.getMinimumInterval(), source.getState().connected());
        }

        DXJobUpdate createJobUpdateEvent(DXEvent.Type type, Job job)
        {
                Job.State state = job.getState();
                // State is read once, so the disabled, pinned and running flags all come from the
                // same State object.
                return new DXJobUpdate(type, job.getJobId(), job.getMinimumInterval(), state.disabled(), state.pinned(), state.running());
        }

        DXItemUpdate createItemUpdateEvent(DXEvent.Type type, Item item)
        {
                // Pinned here means the item currently has at least one item listener.
                return new DXItemUpdate(type, item.getItemId(), item.isPinned());
        }

        DXSourceType createSourceTypeObject(SourceType sourceType)
        {
                return new DXSourceType(sourceType.getDefaultMinimumInterval(), createJobTypeMap(sourceType));
        }

        /**
         * Shared by the source type object and the merge event, so both build job types the same
         * way; a source type with no job types yields an empty map.
         */
        Map<URI, DXJobType> createJobTypeMap(SourceType sourceType)
        {
                Map<URI, DXJobType> jobTypeMap = new HashMap<URI, DXJobType>();
                for (JobType jobType : sourceType.jobTypeMap().values()) {
                        jobTypeMap.put(jobType.getJobTypeId(), createJobTypeObject(jobType));
                }
                return jobTypeMap;
        }

        /**
         * Copies each item type into a map keyed by item type id, reducing each one to its change
         * class.
         */
        DXJobType createJobTypeObject(JobType jobType)
        {
                Map<URI, DXItemType> itemTypeMap = new HashMap<URI, DXItemType>();
                for (ItemType itemType : jobType.itemTypeMap().values()) {
                        itemTypeMap.put(itemType.getItemTypeId(), createItemTypeObject(itemType));
                }
                return new DXJobType(jobType.getDefaultMinimumInterval(), jobType.isDefaultDisabled(), itemTypeMap);
        }

        DXItemType createItemTypeObject(ItemType itemType)
        {
                return new DXItemType(itemType.getChangeClass());
        }

        DXSource createSourceObject(Source source)
        {
                Map<URI, DXJob> jobMap = new HashMap<URI, DXJob>();
                for (Job job : source.jobMap().values()) {
                        jobMap.put(job.getJobId(), createJobObject(job));
                }
                // The DX source takes the display name, interval and connected flag, plus every
                // job copied together with its items.
                return new DXSource(source.getConnectionDisplayName(), source.getMinimumInterval(), source.getState().connected(), jobMap);
        }

        DXJob createJobObject(Job job)
        {
                Map<URI, DXItem> itemMap = new HashMap<URI, DXItem>();
                for (Item item : job.itemMap().values()) {
                        itemMap.put(item.getItemId(), createItemObject(item));
                }
                Job.State state = job.getState();
                return new DXJob(job.getMinimumInterval(), state.disabled(), state.pinned(), state.running(), itemMap);
        }

        /**
         * Items are reduced to their pinned flag; no item value is copied.
         */
        DXItem createItemObject(Item item)
        {
                return new DXItem(item.isPinned());
        }

}
