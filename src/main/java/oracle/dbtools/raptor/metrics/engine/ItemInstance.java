package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.DXConnectionEvent;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXItemUpdateEvent;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

/**
 * A value of a job partition that listeners follow. After every run of the job the item is
 * updated from the loaded data, and its listeners are told, with the change when there was one.
 */
public abstract class ItemInstance extends AbstractEngineObject {

    private final URI id;
    private JobPartition partition;
    private boolean changed;
    private final Set<DXItemListener<?>> itemListeners = new LinkedHashSet<DXItemListener<?>>();

    protected ItemInstance(URI id) {
        this.id = id;
    }

    public URI getId() {
        return id;
    }

    public abstract ItemType getItemType();

    @Override
    public String getPath() {
        return getItemType().getPath();
    }

    /**
     * The whole current value (for a table: all its rows).
     */
    protected abstract Object getChangeObject();

    /**
     * The change made by the last update; the whole value by default.
     */
    protected Object getIncrementalChangeObject() {
        return getChangeObject();
    }

    /**
     * Takes the item's value from the data of a run.
     */
    protected abstract void update(ValueConverter converter, DataMap map);

    protected void markChanged() {
        changed = true;
    }

    protected Logger getLogger() {
        return getItemType().getLogger();
    }

    void setContainingPartition(JobPartition partition) {
        this.partition = partition;
    }

    JobPartition getPartition() {
        return partition;
    }

    Collection<DXItemListener<?>> getItemListeners() {
        return Collections.unmodifiableSet(itemListeners);
    }

    void addItemListener(DXItemListener<?> listener) {
        itemListeners.add(listener);
    }

    boolean removeItemListener(DXItemListener<?> listener) {
        return itemListeners.remove(listener);
    }

    /**
     * Tells a new listener the whole current value.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    void sendCurrentValue(DXItemListener listener) {
        call(listener, new DXItemUpdateEvent(id, true, getChangeObject()));
    }

    /**
     * Tells the listeners the end of a run, with the change made by it; resets the change.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    void notifyUpdate() {
        DXItemUpdateEvent event = new DXItemUpdateEvent(id, changed, changed ? getIncrementalChangeObject() : getChangeObject());
        changed = false;
        for (DXItemListener listener : itemListeners.toArray(new DXItemListener[0])) {
            call(listener, event);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void call(DXItemListener listener, DXItemUpdateEvent event) {
        try {
            listener.onUpdate(event);
        } catch (RuntimeException e) {
            getLogger().log(Level.WARNING, "Listener threw exception: " + listener, e);
        }
    }

    void notifyConnection(boolean connected) {
        DXConnectionEvent event = new DXConnectionEvent(id, connected);
        for (DXItemListener<?> listener : itemListeners.toArray(new DXItemListener<?>[0])) {
            try {
                if (connected) {
                    listener.onConnect(event);
                } else {
                    listener.onDisconnect(event);
                }
            } catch (RuntimeException e) {
                getLogger().log(Level.WARNING, "Listener threw exception: " + listener, e);
            }
        }
    }

    @Override
    protected EngineObjectChange createChangeObject(ChangeType changeType, List<PropertyValue<?>> propertyValues) {
        return new EngineObjectChange(changeType, "Item", id, partition != null ? partition.getJob().getId() : null, propertyValues);
    }
}
