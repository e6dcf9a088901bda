package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.listener.DXChangeEvent;
import oracle.dbtools.raptor.metrics.listener.DXEngineListener;
import oracle.dbtools.raptor.metrics.listener.DXEvent;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXItemUpdate;
import oracle.dbtools.raptor.metrics.listener.DXJobEvent;

/**
 * A data item which can be changed and listened to.
 */
abstract public class Item
{

        /**
         * Computed lazily by getItemId and never reset, so the id assumes the source id and item
         * path stay fixed.
         */
        private URI itemId;
        private final Job job;
        /**
         * A set, so adding the same listener twice keeps one entry and a single removal can unpin.
         */
        private final Set<DXItemListener<?>> itemListeners;
        /**
         * Set by markChanged and cleared by notifyChange at the end of each job.
         */
        private boolean changed;

        /**
         * This constructor is useful for sub-classes of Item.
         */
        protected Item(Job job)
        {
                this.job = job;
                itemListeners = new HashSet<DXItemListener<?>>();
        }


        /**
         * Get the item type which generated this item.
         */
        abstract public ItemType getItemType();
        /**
         * Get the id of this item, built from the source id and the item path.
         * Calculates and caches the result.
         */
        public URI getItemId()
        {
                // Item state has no locks; callers must be on the metrics thread, which is checked
                // only when assertions are enabled.
                assert Engine.isMetricsThread();
                if (itemId == null) {
                        itemId = DXIds.newId(job.getSource().getSourceId(), getItemType().getItemPath());
                }
                return itemId;
        }

        /**
         * Get the Job which built this Item.
         */
        public Job getJob()
        {
                return job;
        }

        /**
         * Returns the current value of the item.
         */
        protected abstract Object getChangeObject();

        /**
         * Return a value suitable for a value increment.  Defaults to {@link Item#getChangeObject()}.
         */
        protected Object getIncrementalChangeObject() { return getChangeObject(); }

        /**
         * Update the item from the given data.
         */
        protected abstract void update(Map<String, List<?>> itemUpdateData);

        /**
         * Mark the item as changed.
         */
        protected void markChanged()
        {
                assert Engine.isMetricsThread();
                changed = true;
        }


        /**
         * Return true when this item is pinned by at least one listener.
         */
        boolean isPinned()
        {
                return itemListeners.size() > 0;
        }

        /**
         * Add a listener to the item.  If it's the first listener, pin
         * the item.
         */
        boolean addItemListener(final Engine engine, final DXItemListener<?> dxil)
        {
                assert Engine.isMetricsThread();
                boolean added = itemListeners.add(dxil);
                // Pin event and notification fire only when the set becomes non-empty, not for
                // later listeners.
                if (added && itemListeners.size() == 1) {
                        engine.addEvent(job.createItemPinned());  // first listener added to this item
                        engine.addNotification(new EngineNotification<DXItemUpdate>(engine) {
                                        @Override
                                        DXItemUpdate createEvent()
                                        {
                                                return createItemUpdateEvent(DXEvent.Type.ITEM_PIN, Item.this);
                                        }
                                        @Override
                                        void callListener(DXEngineListener del, DXItemUpdate dx)
                                        {
                                                del.onPin(dx);
                                        }
                                });
                }
                // Returned whether or not this call pinned; true tells the caller the job has
                // already produced values.
                return job.hasRunAtLeastOnce();  // return true to indicate that there have been updates
        }

        /**
         * Remove a listener from the item.  If it's the last listener, unpin
         * the item.
         */
        boolean removeItemListener(final Engine engine, final DXItemListener<?> dxil)
        {
                assert Engine.isMetricsThread();
                boolean removed = itemListeners.remove(dxil);
                // Unpins only when a listener was actually removed and none remain; removing an
                // unknown listener changes nothing and returns false.
                if (removed && itemListeners.isEmpty()) {
                        engine.addEvent(job.createItemUnpinned());
                        engine.addNotification(new EngineNotification<DXItemUpdate>(engine) {
                                        @Override
                                        DXItemUpdate createEvent()
                                        {
                                                return createItemUpdateEvent(DXEvent.Type.ITEM_UNPIN, Item.this);
                                        }
                                        @Override
                                        void callListener(DXEngineListener del, DXItemUpdate dx)
                                        {
                                                // Unpin is reported through onPin too; the
                                                // ITEM_UNPIN type distinguishes it.
                                                del.onPin(dx);
                                        }
                                });
                }
                return removed;
        }


        /**
         * Notify the listeners that the item has changed (if it changed), and that the job has completed.
         * Resets "changed".
         */
        void notifyChange()
        {
                assert Engine.isMetricsThread();
                // With no listeners nothing is sent, yet changed is still cleared below, so a
                // change made while unpinned is never reported.
                if (itemListeners.size() > 0) {
                        URI itemId = getItemId();
                        DXChangeEvent change = null;
                        if (changed) {
                                // One change object is built and shared by all listeners.
                                change = new DXChangeEvent(DXEvent.Type.VALUE_CHANGE, itemId, getIncrementalChangeObject());
                        }
                        // Job end goes to every listener even when the value did not change.
                        DXJobEvent consistent = new DXJobEvent(DXEvent.Type.JOB_END, itemId);
                        for (DXItemListener dxl : itemListeners) {
                                if (changed) {
                                        // Each callback is guarded on its own, so a throwing
                                        // listener blocks neither its own onJobEnd nor other
                                        // listeners. Only RuntimeException is caught; an Error
                                        // escapes and leaves changed set.
                                        try {
                                                dxl.onChange(change);
                                        } catch (RuntimeException e) {
                                                logger.log(Level.WARNING, "Listener threw exception: " + dxl, e);
                                        }
                                }
                                try {
                                        dxl.onJobEnd(consistent);
                                } catch (RuntimeException e) {
                                        logger.log(Level.WARNING, "Listener threw exception: " + dxl, e);
                                }
                        }
                }
                changed = false;
        }

        protected static final Logger logger = Logger.getLogger(Item.class.getName());

}
