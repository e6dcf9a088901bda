/*
 * Defines an item type inside a job type, as the base that concrete item kinds extend. createItem
 * gives a new instance an id built from the source's connection type and name, the item path and
 * the parameters, then attaches it to its partition. findInstance resolves a handle by walking
 * from source instance to item type, job, partition and item, and returns null at the first
 * missing link. getEnclosingType climbs from this item to its job type and then the job's source
 * type. setMapTo turns a dotted string into a list of name parts.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.ItemTypeChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

public abstract class ItemType extends AbstractTypeObject {
    private final JobType jobType;
    /**
     * Stays null until setMapTo is called; after that it is never null.
     */
    private List<String> mapTo;

    protected ItemType(final JobType jobType) {
        this.jobType = jobType;
    }

    public List<String> getMapTo() {
        return mapTo;
    }

    public JobType getJobType() {
        return jobType;
    }

    @Override
    public <T> InstanceProperty<T> getInstanceProperty(final URI id, final Class<T> type, final String propertyName) {
        return null;
    }

    @Override
    public String getCategoryName() {
        return "Item";
    }

    @Override
    protected Logger getLogger() {
        // Item types keep no logger of their own and log through the enclosing job type.
        return jobType.getLogger();
    }

    protected abstract ItemInstance createItem(final URI id);

    protected abstract Class<?> getChangeClass();

    protected abstract boolean isColumnRequired();

    ItemInstance createItem(
            final Context context,
            final JobPartition partition,
            final Map<String, String> parameters,
            final Map<String, String> normalizedParameters) {
        // The subclass createItem builds the instance from the id, and the partition link is set
        // afterwards, so subclasses cannot see it while they construct.
        final JobInstance job = partition.getJob();
        final ItemInstance instance = createItem(
                DXIds.newId(
                        job.getSource().getSourceType().getConnectionTypeName(),
                        job.getSource().getConnectionName(),
                        getPath(),
                        parameters,
                        normalizedParameters));
        instance.setContainingPartition(partition);
        return instance;
    }

    @Override
    AbstractTypeObject getEnclosingType(final Class<? extends AbstractTypeObject> type) {
        // Checks are made from the innermost level outward. For example, asking for JobType
        // returns jobType, asking for the source type class returns the job's source type, and an
        // unrelated class gives null.
        if (type.isAssignableFrom(getClass())) {
            return this;
        }
        if (type.isAssignableFrom(jobType.getClass())) {
            return jobType;
        }
        final SourceType sourceType = jobType.getSourceType();
        if (type.isAssignableFrom(sourceType.getClass())) {
            return sourceType;
        }
        return null;
    }

    @Override
    ItemInstance findInstance(final ObjectManager manager, final Handle handle) {
        final SourceInstance enclosingSourceInstance = manager.getEnclosingSourceInstance(handle);
        ItemInstance instance = null;
        if (enclosingSourceInstance != null) {
            // The item type is found by the handle's path in the source type's map, and the job is
            // then found by that item type's job path. The partition is chosen by the handle's
            // normalized query parameters.
            final ItemType type = enclosingSourceInstance.getSourceType().itemTypeMap().get(handle.getPath());
            if (type != null) {
                final JobInstance job = enclosingSourceInstance.getJob(type.getJobType().getPath());
                if (job != null) {
                    final JobPartition partition = job.getPartition(handle.getNormalizedQueryParameters());
                    if (partition != null) {
                        instance = partition.getItem(handle.getPath());
                    }
                }
            }
        }
        return instance;
    }

    @Override
    URI createTypeId(final String typeName) {
        // Type ids are scoped by the connection type name of the enclosing source type.
        return DXIds.newTypeId(getJobType().getSourceType().getConnectionTypeName(), typeName);
    }

    void setMapTo(String value) {
        if (value != null) {
            value = value.trim();
        }
        // Trims first, then splits on dots together with any surrounding spaces. For example, " a
        // . b.c " gives [a, b, c] and "a." gives [a]. A null or blank value gives the empty list.
        if (value != null && !value.isEmpty()) { 
            mapTo = Arrays.asList(value.split("\\s*\\.\\s*"));
        }
        else {
            mapTo = Collections.EMPTY_LIST;
        }
    }

    @Override
    protected ItemTypeChange createChangeObject(final ChangeType type, final List<PropertyValue<?>> changes) {
        // The change carries the job type id and the change class, so a receiver can tell which
        // job this item type belongs to.
        return new ItemTypeChange(type, getTypeId(), getJobType().getTypeId(), getChangeClass(), changes);
    }
}
