/*
 * Groups the items of one job that share one set of parameter values; each run loads data once for
 * the partition and passes it to all its items. Items are keyed by path in insertion order, so
 * adding a second item with the same path replaces the first. hasListeners decides whether the
 * partition is kept after a listener is removed.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The part of a job that runs with one set of parameter values, and the items it feeds.
 */
final class JobPartition {

    private final JobInstance job;
    private final Map<String, String> parameters;
    private final Map<String, ItemInstance> items = new LinkedHashMap<String, ItemInstance>();

    JobPartition(JobInstance job, Map<String, String> parameters) {
        this.job = job;
        // An unmodifiable view, not a copy: later changes to the map passed in show through it.
        this.parameters = Collections.unmodifiableMap(parameters);
    }

    JobInstance getJob() {
        return job;
    }

    Map<String, String> getParameters() {
        return parameters;
    }

    Collection<ItemInstance> getItems() {
        return items.values();
    }

    ItemInstance getItem(String path) {
        return items.get(path);
    }

    void addItem(ItemInstance item) {
        items.put(item.getPath(), item);
    }

    boolean hasListeners() {
        for (ItemInstance item : items.values()) {
            if (!item.getItemListeners().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
