/*
 * Mirrors engine events from a DXChannel into a JavaFX tree of cache elements under a root item
 * supplied by the caller. The constructor registers an anonymous listener. Every callback except
 * onUnbind passes its arguments to a private handler through Platform.runLater, so all tree
 * changes run on the JavaFX application thread in the order the events arrived. A shared
 * CacheElementLookup maps ids to elements. Add handlers create connection-type and connection
 * nodes when they are first needed, while update handlers find an element by id and pass the
 * update to it. Update, merge and remove handlers therefore need an earlier bind or add event to
 * have created the element they look up.
 */
package oracle.dbtools.raptor.metrics.ui;

import java.net.URI;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.control.TreeItem;

import oracle.dbtools.raptor.metrics.engine.DXChannel;
import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.listener.DXEngineBind;
import oracle.dbtools.raptor.metrics.listener.DXEngineListener;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.DXItemUpdate;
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

class MonitorCache
{
    /**
     * Connection-type tree items are appended here as direct children, and nothing in this class
     * ever removes them.
     */
    private final TreeItem rootTreeItem;
    /**
     * Id-to-element index shared with every element built here. This class registers connection
     * types itself and depends on it to find elements of every other kind by id.
     */
    private final CacheElementLookup lookup;

    MonitorCache(TreeItem<CacheElement> rootTreeItem, DXChannel channel)
    {
        this.rootTreeItem = rootTreeItem;
        this.lookup = new CacheElementLookup();

        // The listener is registered only after both fields are assigned, because any handler that
        // runLater schedules reads them.
        channel.addEngineListener(createEngineListener());
    }

    /**
     * Replays the engine's current state. All source types are added first and all sources second,
     * because onSourceAdd looks up a connection type that only a source-type add creates. If the
     * loops were swapped, a source could reach a null connection type.
     */
    private void onEngineBind(DXEngineBind bind)
    {
        Map<URI, DXSourceType> sourceTypes = bind.getSourceTypes();
        for (URI sourceType: sourceTypes.keySet())
        {
            onSourceTypeAdd(sourceType, sourceTypes.get(sourceType));
        }

        Map<URI, DXSource> sources = bind.getSources();
        for (URI source: sources.keySet())
        {
            onSourceAdd(source, sources.get(source));
        }
    }

    private void onSourceTypeAdd(DXSourceTypeAdd add)
    {
        onSourceTypeAdd(add.getId(), add.getSourceType());
    }

    private void onSourceTypeMerge(DXSourceTypeMerge merge)
    {
        onSourceTypeMerge(merge.getId(), merge.getJobTypes());
    }

    private void onSourceAdd(DXSourceAdd add)
    {
        onSourceAdd(add.getId(), add.getSource());
    }

    /**
     * The connection type id is derived from the source type id. The first source type for a
     * connection type creates its element, attaches it under the root and registers it. Later
     * source types reuse that element, so two source types that share a connection type id give
     * one root child holding two source types.
     */
    private void onSourceTypeAdd(URI id, DXSourceType sourceType)
    {
        ConnectionTypeElement connectionTypeElement = lookup.findConnectionType(DXIds.getConnectionTypeId(id));
        if (connectionTypeElement == null)
        {
            connectionTypeElement = new ConnectionTypeElement(lookup, DXIds.getConnectionTypeId(id));
            this.rootTreeItem.getChildren().add(connectionTypeElement.getTreeItem());

            lookup.addElement(connectionTypeElement);
        }

        connectionTypeElement.addSourceType(id, sourceType);
    }

    private void onSourceTypeMerge(URI id, Map<URI, DXJobType> jobTypes)
    {
        // The source type must already be registered by a bind or add event. The lookup is passed
        // on so that new job-type elements can be built with it.
        SourceTypeElement sourceTypeElement = lookup.findSourceType(id);
        sourceTypeElement.mergeJobTypes(lookup, jobTypes);
    }

    private void onSourceAdd(URI id, DXSource source)
    {
        URI connectionId = DXIds.getConnectionId(id);

        // If the connection is not known yet, its connection type creates it using the source's
        // display name. The lookup is then queried again, and the code relies on addConnection
        // having made the new connection findable there.
        ConnectionElement connectionElement = lookup.findConnection(DXIds.getConnectionId(id));
        if (connectionElement == null)
        {
            // The connection type id is derived from the connection id, not from the source id.
            // The connection type must already exist from a source-type event.
            ConnectionTypeElement connectionTypeElement = lookup.findConnectionType(DXIds.getConnectionTypeId(connectionId));
            connectionTypeElement.addConnection(connectionId, source.getConnectionDisplayName());

            connectionElement = lookup.findConnection(DXIds.getConnectionId(id));
        }

        connectionElement.addSource(id, source);
    }

    private void onSourceTypeDefaultMinimumIntervalChange(DXSourceTypeUpdate update)
    {
        SourceTypeElement sourceTypeElement = lookup.findSourceType(update.getId());
        sourceTypeElement.update(update);
    }

    private void onJobTypeDefaultMinimumIntervalChange(DXJobTypeUpdate update)
    {
        JobTypeElement jobTypeElement = lookup.findJobType(update.getId());
        jobTypeElement.update(update);
    }

    /**
     * Default enable, default disable and default interval changes for a job type all make the
     * same update call and differ only in which engine event triggers them.
     */
    private void onJobTypeDefaultEnable(final DXJobTypeUpdate update)
    {
        JobTypeElement jobTypeElement = lookup.findJobType(update.getId());
        jobTypeElement.update(update);
    }

    private void onJobTypeDefaultDisable(final DXJobTypeUpdate update)
    {
        JobTypeElement jobTypeElement = lookup.findJobType(update.getId());
        jobTypeElement.update(update);
    }

    private void onSourceMinimumIntervalChange(DXSourceUpdate update)
    {
        SourceElement sourceElement = lookup.findSource(update.getId());
        sourceElement.update(update);
    }

    private void onJobMinimumIntervalChange(DXJobUpdate update)
    {
        JobElement jobElement = lookup.findJob(update.getId());
        jobElement.update(update);
    }

    private void onSourceConnect(DXSourceUpdate update)
    {
        SourceElement sourceElement = lookup.findSource(update.getId());
        sourceElement.update(update);
    }

    /**
     * The update is applied first, and then the disconnect exception is recorded. A null exception
     * clears the stored message.
     */
    private void onSourceDisconnect(final DXSourceUpdate update, final DXException exception)
    {
        SourceElement sourceElement = lookup.findSource(update.getId());
        sourceElement.update(update);
        sourceElement.setSourceDisconnectArgs(exception);
    }

    /**
     * Removes DXSource from cache
     */
    private void onSourceRemove(final DXSourceUpdate update)
    {
        URI sourceId = update.getId();
        URI connectionId = DXIds.getConnectionId(sourceId);
        ConnectionElement connectionElement = lookup.findConnection(connectionId);
        SourceElement sourceElement = lookup.findSource(sourceId);

        // After the source is detached, the connection is removed from its connection type once it
        // has no table rows left. The connection type node stays under the root even if it becomes
        // empty.
        connectionElement.removeChildElement(sourceElement);

        if (connectionElement.getTableRows().size() == 0)
        {
            ConnectionTypeElement connectionTypeElement = lookup.findConnectionType(DXIds.getConnectionTypeId(connectionId));
            connectionTypeElement.removeChildElement(connectionElement);
        }
    }

    /**
     * Pin, unpin, enable, disable and run-start events for a job all find the JobElement by id and
     * pass it the update.
     */
    private void onJobPin(final DXJobUpdate update)
    {
        JobElement jobElement = lookup.findJob(update.getId());
        jobElement.update(update);
    }

    private void onJobUnpin(final DXJobUpdate update)
    {
        JobElement jobElement = lookup.findJob(update.getId());
        jobElement.update(update);
    }

    private void onJobEnable(final DXJobUpdate update)
    {
        JobElement jobElement = lookup.findJob(update.getId());
        jobElement.update(update);
    }

    private void onJobDisable(final DXJobUpdate update)
    {
        JobElement jobElement = lookup.findJob(update.getId());
        jobElement.update(update);
    }

    private void onJobRunStart(final DXJobUpdate update)
    {
        JobElement jobElement = lookup.findJob(update.getId());
        jobElement.update(update);
    }

    /**
     * Besides the state update, the run timings and any exception from the finished run are stored
     * on the job element.
     */
    private void onJobRunFinish(final DXJobUpdate update, final long elapsedTime, final long cpuTime,
        final DXException exception)
    {
        JobElement jobElement = lookup.findJob(update.getId());
        jobElement.update(update);
        jobElement.setJobRunFinishArgs(elapsedTime, cpuTime, exception);
    }

    /**
     * Item pins and unpins are handled like job updates, but the element comes from the item index
     * of the lookup.
     */
    private void onItemPin(final DXItemUpdate update)
    {
        ItemElement itemElement = lookup.findItem(update.getId());
        itemElement.update(update);
    }

    private void onItemUnpin(final DXItemUpdate update)
    {
        ItemElement itemElement = lookup.findItem(update.getId());
        itemElement.update(update);
    }

    /**
     * A bind error is only logged at SEVERE with its exception, and the tree is left unchanged.
     */
    private void onEngineBindError(DXError error)
    {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "error binding engine listener",
            error.getException());
    }

    /**
     * Overloaded callbacks such as onAdd, onPin and onMinimumIntervalChange are told apart by
     * parameter type and sent to the handler for that element kind. Each handler runs later on the
     * FX thread, so the engine's calling thread never touches the tree.
     */
    private DXEngineListener createEngineListener()
    {
        return new DXEngineListener()
        {
            @Override
            public void onBind(final DXEngineBind bind)
            {
                Platform.runLater(() -> MonitorCache.this.onEngineBind(bind));
            }

            // An unbind leaves the tree and the lookup exactly as they are.
            @Override
            public void onUnbind(final DXUnbind unbind)
            {
            }

            @Override
            public void onAdd(final DXSourceTypeAdd add)
            {
                Platform.runLater(() -> MonitorCache.this.onSourceTypeAdd(add));
            }

            @Override
            public void onMerge(final DXSourceTypeMerge merge)
            {
                Platform.runLater(() -> MonitorCache.this.onSourceTypeMerge(merge));
            }

            @Override
            public void onAdd(final DXSourceAdd add)
            {
                Platform.runLater(() -> MonitorCache.this.onSourceAdd(add));
            }

            @Override
            public void onDefaultMinimumIntervalChange(final DXSourceTypeUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onSourceTypeDefaultMinimumIntervalChange(update));
            }

            @Override
            public void onDefaultMinimumIntervalChange(final DXJobTypeUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onJobTypeDefaultMinimumIntervalChange(update));
            }

            @Override
            public void onDefaultEnable(final DXJobTypeUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onJobTypeDefaultEnable(update));
            }

            @Override
            public void onDefaultDisable(final DXJobTypeUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onJobTypeDefaultDisable(update));
            }

            @Override
            public void onMinimumIntervalChange(final DXSourceUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onSourceMinimumIntervalChange(update));
            }

            @Override
            public void onMinimumIntervalChange(final DXJobUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onJobMinimumIntervalChange(update));
            }

            @Override
            public void onConnect(final DXSourceUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onSourceConnect(update));
            }

            @Override
            public void onDisconnect(final DXSourceUpdate update, final DXException exception)
            {
                Platform.runLater(() -> MonitorCache.this.onSourceDisconnect(update, exception));
            }

            @Override
            public void onRemove(final DXSourceUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onSourceRemove(update));
            }

            @Override
            public void onPin(final DXJobUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onJobPin(update));
            }

            @Override
            public void onUnpin(final DXJobUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onJobUnpin(update));
            }

            @Override
            public void onEnable(final DXJobUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onJobEnable(update));
            }

            @Override
            public void onDisable(final DXJobUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onJobDisable(update));
            }

            @Override
            public void onRunStart(final DXJobUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onJobRunStart(update));
            }

            @Override
            public void onRunFinish(final DXJobUpdate update, final long elapsedTime, final long cpuTime,
                final DXException exception)
            {
                Platform.runLater(() -> MonitorCache.this.onJobRunFinish(update, elapsedTime, cpuTime, exception));
            }

            @Override
            public void onBindError(DXError error)
            {
                // Bind errors also go through runLater, so they are logged in order with the other
                // queued events.
                Platform.runLater(() -> MonitorCache.this.onEngineBindError(error));
            }

            @Override
            public void onPin(final DXItemUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onItemPin(update));
            }

            @Override
            public void onUnpin(final DXItemUpdate update)
            {
                Platform.runLater(() -> MonitorCache.this.onItemUnpin(update));
            }
        };
    }
}
