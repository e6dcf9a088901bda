/*
 * Describes a job type that groups item types keyed by path, holds a default "disabled" setting
 * and an optional minimum run interval, and can carry a data transformer. Its configuration
 * setters fill in these values, and enumerateProperties exposes the two settings as type
 * properties. newJob asks a source instance for a job and starts it with properties built from
 * this type. findInstance looks up a job in the handle's enclosing source instance by the handle's
 * path.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.JobTypeChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

public abstract class JobType extends RunnableType {
    /**
     * Filled by setItemTypes and keyed by each item type's path.
     */
    private final Map<String, ItemType> itemTypeMap = new HashMap<String, ItemType>();
    /**
     * Null unless setHardDefaultMinimumInterval was called with a non-negative value.
     */
    private ContainerTypeObject.Property<Double> minimumIntervalProperty;
    /**
     * enumerateProperties adds this property with no null check, so setHardDefaultDisabled must
     * run before properties are listed.
     */
    private ContainerTypeObject.Property<Boolean> disabledProperty;
    private DataTransformer transformer;

    protected JobType() {
        super();
    }

    public DataTransformer getTransformer() {
        return transformer;
    }

    /**
     * Returns the map's live key set, which reflects later setItemTypes calls.
     */
    public Set<String> getItemTypeNames() {
        return itemTypeMap.keySet();
    }

    public ItemType getItemType(final String name) {
        return itemTypeMap.get(name);
    }

    public <T extends ItemType> T getItemType(final String name, final Class<T> itemClass) {
        final ItemType itemType = itemTypeMap.get(name);
        // Returns null both for an unknown name and for a type of the wrong class. For example,
        // asking for a subclass when the stored type is a different ItemType subclass gives null
        // rather than a ClassCastException.
        if (itemType != null && itemClass.isAssignableFrom(itemType.getClass())) {
            return (T) itemType;
        }
        return null;
    }

    @Override
    public String getCategoryName() {
        return "Job";
    }

    protected Map<String, ItemType> itemTypeMap() {
        return itemTypeMap;
    }

    ContainerTypeObject.Property<Double> getMinimumInterval() {
        return minimumIntervalProperty;
    }

    ContainerTypeObject.Property<Boolean> getDisabled() {
        return disabledProperty;
    }

    @Override
    protected void enumerateProperties(final List<TypeProperty<?>> properties) {
        // The interval is listed only when it was configured, while disabled is always listed.
        if (minimumIntervalProperty != null) {
            properties.add(minimumIntervalProperty);
        }
        properties.add(disabledProperty);
    }

    JobInstance newJob(final SourceInstance instance, final String name) {
        final JobInstance job = instance.newJob(name);
        // The source instance may refuse to create the job and return null, in which case nothing
        // is started and null is returned.
        if (job != null) {
            job.start(getContext(), createInstanceProperties(job));
        }
        return job;
    }

    JobPartition newPartition(final JobInstance job, final Map<String, String> parameters) {
        return new JobPartition(job, parameters);
    }

    @Override
    JobInstance findInstance(final ObjectManager manager, final Handle handle) {
        final SourceInstance enclosingSourceInstance = manager.getEnclosingSourceInstance(handle);
        if (enclosingSourceInstance != null) {
            return enclosingSourceInstance.getJob(handle.getPath());
        }
        return null;
    }

    void setHardDefaultDisabled(final boolean disabled) {
        // Each call replaces the previous property, and the label comes from the resource bundle.
        disabledProperty = new ContainerTypeObject.Property<Boolean>(
                new BooleanMetaProperty(
                        getClass(),
                        "disabled",
                        MetricsResources.getString("METRICS_PROPERTY_DISABLED"),
                        disabled));
    }

    void setHardDefaultMinimumInterval(final double interval) {
        // A negative interval creates no property at all. Zero is accepted, and the validator
        // later rejects any negative value set through the property.
        if (interval >= 0) {
            minimumIntervalProperty = new ContainerTypeObject.Property<Double>(
                    new DoubleMetaProperty(
                            getClass(),
                            "minimumInterval",
                            MetricsResources.getString("METRICS_PROPERTY_MINIMUM_JOB_INTERVAL"),
                            interval) {
                        @Override
                        public void validate(final Double value) throws IllegalArgumentException {
                            if (value < 0) {
                                throw new IllegalArgumentException("constraint violation");
                            }
                        }
                    });
        }
    }

    void setTransformerClass(final DataTransformer transformer) {
        this.transformer = transformer;
    }

    void setItemTypes(final List<ItemType> itemTypes) {
        // Entries are added to the existing map without clearing it; an item type with an already
        // used path replaces the earlier one.
        for (final ItemType type: itemTypes) {
            itemTypeMap.put(type.getPath(), type);
        }
    }

    @Override
    protected JobTypeChange createChangeObject(final ChangeType type, final List<PropertyValue<?>> changes) {
        // The change carries the enclosing source type id alongside this job type's id.
        return new JobTypeChange(type, getTypeId(), getSourceType().getTypeId(), changes);
    }
}
