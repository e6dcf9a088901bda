/*
 * Keeps the registry that handles are resolved against: source types by type id and open sources
 * by connection. Each definitions URL is counted by its MergeSet. The first use registers its
 * source type, either as a new type or merged into an existing type with the same id, and records
 * a Contribution of job paths. When releaseUse runs its callback, exactly those job types are
 * undone, along with their jobs on open sources, and a type left with no job types is removed
 * together with its sources. Handles resolve through the connection type name and path to a type,
 * then through findInstance to an instance, and every add and remove is reported as an engine
 * object change.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.support.MetaURLReference;

/**
 * Holds the engine's objects: the source types of the metrics definitions in use (merge sets),
 * and the sources opened for them. Definitions of the same source type are merged into one type.
 * Runs on the engine thread only.
 */
final class ObjectManager {

    /**
     * What a merge set added: the type it went to, and the paths of its job types.
     */
    private static final class Contribution {
        /**
         * The type the definitions went into, which may be an earlier type they were merged into.
         */
        final SourceType target;
        /**
         * Only the paths this merge set added, so that unregistering leaves other merge sets' job
         * types in place.
         */
        final List<String> jobPaths;

        Contribution(SourceType target, List<String> jobPaths) {
            this.target = target;
            this.jobPaths = jobPaths;
        }
    }

    private final Context context;
    /**
     * Keyed by the text of the definitions URL.
     */
    private final Map<String, MergeSet> mergeSets = new HashMap<String, MergeSet>();
    private final Map<MergeSet, Contribution> contributions = new HashMap<MergeSet, Contribution>();
    /**
     * Registration order is kept, and it decides which type findSourceType returns when several
     * types share a connection type name.
     */
    private final Map<URI, SourceType> sourceTypes = new LinkedHashMap<URI, SourceType>();
    /**
     * Each key is a two-element list of connection type name and connection name, compared element
     * by element.
     */
    private final Map<List<String>, SourceInstance> sources = new LinkedHashMap<List<String>, SourceInstance>();

    ObjectManager(Context context) {
        this.context = context;
    }

    /**
     * The parsed id, its parameters normalized by the job or operation it names.
     */
    Handle createHandle(URI id) {
        // When the handle resolves to no job or operation, it is returned without normalized
        // parameters.
        Handle handle = DXIds.parse(id);
        RunnableType runnable = findRunnableType(handle);
        if (runnable != null) {
            handle.setNormalizedQueryParameters(runnable.getParameterTypes().normalize(handle.getQueryParameters()));
        }
        return handle;
    }

    void useMergeSet(MetaURLReference reference) {
        String key = reference.getURL().toString();
        MergeSet mergeSet = mergeSets.get(key);
        // A URL already loaded only gains a use count; it is not registered a second time.
        if (mergeSet != null) {
            mergeSet.addUse();
            return;
        }
        mergeSet = new MergeSet(reference);
        mergeSets.put(key, mergeSet);
        SourceType sourceType = mergeSet.getSourceType();
        // A merge set without a source type is stored but not registered, so unregister later
        // finds no contribution and returns.
        if (sourceType != null) {
            register(mergeSet, sourceType);
        }
    }

    void releaseMergeSet(MetaURLReference reference) {
        final String key = reference.getURL().toString();
        final MergeSet mergeSet = mergeSets.get(key);
        if (mergeSet == null) {
            throw new DXException("metrics definitions not in use: " + key);
        }
        // releaseUse receives the removal and unregistration as a callback and decides when to run
        // them.
        mergeSet.releaseUse(() -> {
            mergeSets.remove(key);
            unregister(mergeSet);
        });
    }

    private void register(MergeSet mergeSet, SourceType sourceType) {
        SourceType existing = sourceTypes.get(sourceType.getTypeId());
        ActivityListenerService activity = context.getActivityListenerService();
        if (existing == null) {
            // Only a type that is new here gets the context; merged definitions use the existing
            // type's context.
            sourceType.setContext(context);
            sourceTypes.put(sourceType.getTypeId(), sourceType);
            // The paths are copied, because later merges change the type's job type map.
            contributions.put(mergeSet, new Contribution(sourceType, new ArrayList<String>(sourceType.jobTypeMap().keySet())));
            activity.addEngineObjectChange(sourceType, ChangeType.ADD);
            addJobTypeChanges(sourceType, sourceType.jobTypeMap().keySet(), ChangeType.ADD);
        } else {
            // merge returns the paths it added, and only those are announced now and removed
            // later.
            List<String> paths = existing.merge(sourceType);
            contributions.put(mergeSet, new Contribution(existing, paths));
            addJobTypeChanges(existing, paths, ChangeType.ADD);
        }
    }

    private void unregister(MergeSet mergeSet) {
        Contribution contribution = contributions.remove(mergeSet);
        if (contribution == null) {
            return;
        }
        SourceType target = contribution.target;
        // Iterates over a copy of the sources, as the second loop below also does, because
        // removeSource changes the map.
        for (SourceInstance source : new ArrayList<SourceInstance>(sources.values())) {
            if (source.getSourceType() == target) {
                for (String path : contribution.jobPaths) {
                    JobInstance job = source.getJob(path);
                    if (job != null) {
                        source.removeJob(job);
                    }
                }
            }
        }
        // The REMOVE changes are sent before removeJobType, because addJobTypeChanges looks each
        // path up and skips any that are already gone.
        addJobTypeChanges(target, contribution.jobPaths, ChangeType.REMOVE);
        for (String path : contribution.jobPaths) {
            target.removeJobType(path);
        }
        // Once no job types remain, every source of the type is closed and the type itself is
        // removed.
        if (target.jobTypeMap().isEmpty()) {
            for (SourceInstance source : new ArrayList<SourceInstance>(sources.values())) {
                if (source.getSourceType() == target) {
                    removeSource(source);
                }
            }
            sourceTypes.remove(target.getTypeId());
            context.getActivityListenerService().addEngineObjectChange(target, ChangeType.REMOVE);
        }
    }

    private void addJobTypeChanges(SourceType sourceType, Collection<String> paths, ChangeType changeType) {
        ActivityListenerService activity = context.getActivityListenerService();
        for (String path : paths) {
            JobType jobType = sourceType.jobTypeMap().get(path);
            // Paths no longer in the map are skipped without a change.
            if (jobType != null) {
                activity.addEngineObjectChange(jobType, changeType);
                for (ItemType itemType : jobType.itemTypeMap().values()) {
                    activity.addEngineObjectChange(itemType, changeType);
                }
            }
        }
    }

    Collection<SourceType> getSourceTypes() {
        return Collections.unmodifiableCollection(new ArrayList<SourceType>(sourceTypes.values()));
    }

    Collection<SourceInstance> getSources() {
        return Collections.unmodifiableCollection(new ArrayList<SourceInstance>(sources.values()));
    }

    /**
     * The source type of the handle's connection type that has the handle's path (as item, job,
     * operation, or itself for "/"), or null.
     */
    SourceType findSourceType(Handle handle) {
        // Returns the first registered type whose connection type name matches and that holds the
        // path; "/" matches the first type of that connection type.
        for (SourceType sourceType : sourceTypes.values()) {
            if (sourceType.getConnectionTypeName().equals(handle.getConnectionTypeName())) {
                String path = handle.getPath();
                if ("/".equals(path) || sourceType.itemTypeMap().containsKey(path) || sourceType.jobTypeMap().containsKey(path)
                        || sourceType.operationTypeMap().containsKey(path)) {
                    return sourceType;
                }
            }
        }
        return null;
    }

    /**
     * The type object the handle names, or null.
     */
    AbstractTypeObject findType(Handle handle) {
        SourceType sourceType = findSourceType(handle);
        if (sourceType == null) {
            return null;
        }
        String path = handle.getPath();
        if ("/".equals(path)) {
            return sourceType;
        }
        // Items are looked up before jobs and operations, so a path used by several kinds resolves
        // to the item.
        AbstractTypeObject type = sourceType.itemTypeMap().get(path);
        if (type == null) {
            type = sourceType.jobTypeMap().get(path);
        }
        if (type == null) {
            type = sourceType.operationTypeMap().get(path);
        }
        return type;
    }

    private RunnableType findRunnableType(Handle handle) {
        AbstractTypeObject type = findType(handle);
        if (type instanceof ItemType) {
            // An item runs through its job, so its parameters are normalized by the job type.
            return ((ItemType) type).getJobType();
        }
        return type instanceof RunnableType ? (RunnableType) type : null;
    }

    /**
     * The object the handle names: an instance, or a type when the handle names no connection.
     */
    AbstractEngineObject findObject(Handle handle) {
        AbstractTypeObject type = findType(handle);
        if (type == null) {
            throw new DXException("no metrics object " + handle.getId());
        }
        // A handle with an empty connection name names the type itself, not an instance.
        if (handle.getConnectionName().isEmpty()) {
            return type;
        }
        // An unknown path and a known type with no instance raise different errors.
        AbstractEngineObject instance = type.findInstance(this, handle);
        if (instance == null) {
            throw new DXException("metrics object not in use: " + handle.getId());
        }
        return instance;
    }

    private static List<String> key(String connectionTypeName, String connectionName) {
        // For example, connection type T and connection name C give the key [T, C].
        List<String> key = new ArrayList<String>(2);
        key.add(connectionTypeName);
        key.add(connectionName);
        return key;
    }

    /**
     * The open source of the handle's connection, or null.
     */
    SourceInstance getEnclosingSourceInstance(Handle handle) {
        return sources.get(key(handle.getConnectionTypeName(), handle.getConnectionName()));
    }

    /**
     * The source of the type on the connection, opened when there was none.
     */
    SourceInstance getOrCreateSource(SourceType sourceType, String connectionName) {
        List<String> key = key(sourceType.getConnectionTypeName(), connectionName);
        SourceInstance source = sources.get(key);
        if (source == null) {
            source = sourceType.newSource(connectionName);
            // The source is put in the map before open runs.
            sources.put(key, source);
            source.open(context);
        }
        return source;
    }

    void removeSource(SourceInstance source) {
        // Removes the source from the map by value, then closes it.
        sources.values().remove(source);
        source.close();
    }
}
