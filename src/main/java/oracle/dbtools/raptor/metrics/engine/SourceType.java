/*
 * Keeps a connection type's job, item and operation types in path-keyed maps that keep insertion
 * order, plus a list of trigger types. Adding a job type sets this source type on it and copies
 * its item types into the shared item map; merge takes another definition's job types, operation
 * types and triggers into this one, and removeJobType undoes the job and item part. Its one type
 * property, minimumInterval, defaults to 5.0 seconds and rejects null and negative values. Logging
 * falls back to a logger for this class until setContext supplies a context.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

/**
 * The type of a source of metrics for a kind of connection: its job types (with their item types),
 * operation types and triggers. The jobs of its sources run, by default, every minimumInterval
 * seconds.
 */
public abstract class SourceType extends ContainerTypeObject {

    private final Map<String, JobType> jobTypeMap = new LinkedHashMap<String, JobType>();
    /**
     * Item types of all job types together; an item type added later under the same key replaces
     * the earlier one.
     */
    private final Map<String, ItemType> itemTypeMap = new LinkedHashMap<String, ItemType>();
    private final Map<String, OperationType> operationTypeMap = new LinkedHashMap<String, OperationType>();
    /**
     * Starts as an immutable empty list; setTriggerTypes and merge replace it with a new list
     * instead of adding to it.
     */
    private List<TriggerType> triggerTypes = Collections.emptyList();
    private Context context;
    private final ContainerTypeObject.Property<Double> minimumIntervalProperty = new ContainerTypeObject.Property<Double>(
            new DoubleMetaProperty(getClass(), "minimumInterval", MetricsResources.getString("METRICS_PROPERTY_MINIMUM_JOB_INTERVAL"), 5.0) {
                @Override
                public void validate(Double value) throws IllegalArgumentException {
                    // Zero is accepted; only null and values below zero are rejected.
                    if (value == null || value < 0) {
                        throw new IllegalArgumentException("constraint violation");
                    }
                }
            });

    protected SourceType() {
        // The source type is the root of its paths: its name is empty and its path is "/".
        setName("");
        setPath("/");
        minimumIntervalProperty.setOwner(this);
    }

    /**
     * The kind of connection the sources of this type use, e.g. "oracle".
     */
    public abstract String getConnectionTypeName();

    /**
     * A new source of this type for the named connection.
     */
    protected abstract SourceInstance newSource(String connectionName);

    @Override
    public String getCategoryName() {
        return "Source";
    }

    Context getSourceContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected Logger getLogger() {
        return context != null ? context.getLogger() : Logger.getLogger(SourceType.class.getName());
    }

    Map<String, JobType> jobTypeMap() {
        return jobTypeMap;
    }

    Map<String, ItemType> itemTypeMap() {
        return itemTypeMap;
    }

    Map<String, OperationType> operationTypeMap() {
        return operationTypeMap;
    }

    List<TriggerType> getTriggerTypes() {
        return triggerTypes;
    }

    void setTriggerTypes(List<TriggerType> triggerTypes) {
        // Copies the list, so later changes to the caller's list do not reach this type.
        this.triggerTypes = new ArrayList<TriggerType>(triggerTypes);
    }

    public void setJobTypes(List<? extends JobType> jobTypes) {
        for (JobType jobType : jobTypes) {
            addJobType(jobType);
        }
    }

    public void setOperationTypes(List<? extends OperationType> operationTypes) {
        for (OperationType operationType : operationTypes) {
            operationType.setSourceType(this);
            // An operation type whose path is already present replaces the earlier one.
            operationTypeMap.put(operationType.getPath(), operationType);
        }
    }

    private void addJobType(JobType jobType) {
        jobType.setSourceType(this);
        jobTypeMap.put(jobType.getPath(), jobType);
        itemTypeMap.putAll(jobType.itemTypeMap());
    }

    /**
     * Takes over the job and operation types of another definition of the same source type.
     *
     * @return the paths of the job types taken over
     */
    List<String> merge(SourceType other) {
        List<String> paths = new ArrayList<String>();
        // Job types of the other definition replace any with the same path here, and their paths
        // are returned; operation types go through setOperationTypes, while triggers are appended
        // after the existing ones.
        for (JobType jobType : other.jobTypeMap.values()) {
            addJobType(jobType);
            paths.add(jobType.getPath());
        }
        setOperationTypes(new ArrayList<OperationType>(other.operationTypeMap.values()));
        List<TriggerType> triggers = new ArrayList<TriggerType>(triggerTypes);
        triggers.addAll(other.triggerTypes);
        triggerTypes = triggers;
        return paths;
    }

    void removeJobType(String path) {
        JobType jobType = jobTypeMap.remove(path);
        if (jobType != null) {
            // Removes from the shared item map every entry whose value is one of this job type's
            // item types; entries pointing at item types of other job types remain.
            itemTypeMap.values().removeAll(jobType.itemTypeMap().values());
        }
    }

    /**
     * The run interval, in seconds, of the jobs that set none.
     */
    double getMinimumInterval() {
        // Unboxes the property value, which relies on the validator having kept it non-null.
        return minimumIntervalProperty.getValue();
    }

    @Override
    protected void enumerateProperties(List<TypeProperty<?>> properties) {
        properties.add(minimumIntervalProperty);
    }

    @Override
    AbstractTypeObject getEnclosingType(Class<? extends AbstractTypeObject> type) {
        // The source type is the outermost type, so the search ends here with itself or null.
        return type.isAssignableFrom(getClass()) ? this : null;
    }

    @Override
    SourceInstance findInstance(ObjectManager manager, Handle handle) {
        return manager.getEnclosingSourceInstance(handle);
    }

    @Override
    URI createTypeId(String typeName) {
        return DXIds.newTypeId(getConnectionTypeName(), typeName);
    }

    @Override
    protected EngineObjectChange createChangeObject(ChangeType changeType, List<PropertyValue<?>> propertyValues) {
        return new EngineObjectChange(changeType, "SourceType", getTypeId(), null, propertyValues);
    }
}
