/*
 * Mirrors the metrics engine's objects as a JavaFX tree under a fixed root with two branches:
 * source types and connections. The listener methods hand their work to Platform.runLater, so the
 * tree and the id map change only on the JavaFX thread. A bind or unbind empties both branches. An
 * update copies the event's changes and applies them in order, adding, refreshing or removing one
 * tree item per engine id. The map from id to tree item lets later changes find an existing item,
 * and lets a child find its parent.
 */
package oracle.dbtools.raptor.metrics.console;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.listener.DXActivityEvent;
import oracle.dbtools.raptor.metrics.listener.DXActivityListener;
import oracle.dbtools.raptor.metrics.listener.DXBindEvent;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

/**
 * The state of the metrics engine as two trees: the source types with their job and item types,
 * and the connections (sources) with their jobs and items. It follows the engine's activity; the
 * trees change on the JavaFX thread.
 */
public class ConsoleModel implements DXActivityListener {

    /**
     * An engine object in the tree: its label and its property values.
     */
    public static final class Node {
        private final String label;
        /**
         * Replaced by setAll on each ADD or UPDATE. ConsolePane shows this same list, so a change
         * here updates the table in place.
         */
        private final ObservableList<PropertyValue<?>> properties = FXCollections.observableArrayList();

        Node(String label) {
            this.label = label;
        }

        public ObservableList<PropertyValue<?>> getProperties() {
            return properties;
        }

        @Override
        public String toString() {
            // The TreeView shows this text for the item, because its default cells display the
            // item's toString.
            return label;
        }
    }

    private final TreeItem<Node> root = new TreeItem<Node>(new Node(MetricsResources.getString("METRICS_CONSOLE_TITLE")));
    private final TreeItem<Node> sourceTypes = new TreeItem<Node>(new Node(MetricsResources.getString("METRICS_CONSOLE_SOURCE_TYPES")));
    private final TreeItem<Node> connections = new TreeItem<Node>(new Node(MetricsResources.getString("METRICS_CONSOLE_CONNECTIONS")));
    /**
     * Every tree item created by apply, keyed by engine id. clear and remove keep it in step with
     * the tree, so a removed id is not found again.
     */
    private final Map<URI, TreeItem<Node>> nodes = new HashMap<URI, TreeItem<Node>>();

    public ConsoleModel() {
        root.getChildren().add(sourceTypes);
        root.getChildren().add(connections);
        // The root and both branches start expanded, so newly added objects are visible without
        // opening them.
        root.setExpanded(true);
        sourceTypes.setExpanded(true);
        connections.setExpanded(true);
    }

    public TreeItem<Node> getRoot() {
        return root;
    }

    /**
     * Adds this model, as activity listener, to the list.
     */
    public void addActivityListener(DXListenerList listenerList) {
        listenerList.addActivityListener(this);
    }

    @Override
    public void onBind(DXBindEvent e) {
        // Binding or unbinding starts from an empty tree; without this, the objects of the
        // previous engine state would stay.
        Platform.runLater(this::clear);
    }

    @Override
    public void onUnbind(DXBindEvent e) {
        Platform.runLater(this::clear);
    }

    @Override
    public void onBindError(DXError e) {
        Logger.getLogger(ConsoleModel.class.getName()).log(Level.WARNING, "metrics console not bound", e.getException());
    }

    @Override
    public void onUpdate(DXActivityEvent event) {
        // The changes are copied now, before runLater, so the list applied later on the JavaFX
        // thread does not depend on what the event holds by then.
        final List<EngineObjectChange> changes = new ArrayList<EngineObjectChange>(event.getChanges());
        Platform.runLater(() -> {
            for (EngineObjectChange change : changes) {
                apply(change);
            }
        });
    }

    private void clear() {
        nodes.clear();
        sourceTypes.getChildren().clear();
        connections.getChildren().clear();
    }

    private void apply(EngineObjectChange change) {
        // An ADD or UPDATE of an unknown id creates the item under its parent. For a known id it
        // only replaces the properties, so a repeated ADD just refreshes the item and the label,
        // set once, is never recomputed. A REMOVE of an unknown id does nothing.
        TreeItem<Node> item = nodes.get(change.getId());
        switch (change.getChangeType()) {
            case ADD:
            case UPDATE:
                if (item == null) {
                    item = new TreeItem<Node>(new Node(label(change)));
                    nodes.put(change.getId(), item);
                    parentOf(change).getChildren().add(item);
                }
                item.getValue().getProperties().setAll(change.getPropertyValues());
                break;
            case REMOVE:
                if (item != null) {
                    // The map entries of the item and all its descendants are dropped first; then
                    // the item is detached from its parent, which takes the whole subtree out of
                    // the view.
                    remove(item);
                    if (item.getParent() != null) {
                        item.getParent().getChildren().remove(item);
                    }
                }
                break;
        }
    }

    private void remove(TreeItem<Node> item) {
        // Removes by value, since only the tree item is known and not its id; each call scans the
        // whole map.
        nodes.values().remove(item);
        for (TreeItem<Node> child : item.getChildren()) {
            remove(child);
        }
    }

    /**
     * Source types and sources sit under the fixed branches, and other objects go under the item
     * of their parent id. If that parent is not known yet, Job and Item fall back to connections
     * and anything else falls back to source types. Because apply never moves an existing item, it
     * stays there even after the parent arrives.
     */
    private TreeItem<Node> parentOf(EngineObjectChange change) {
        String category = change.getCategory();
        if ("SourceType".equals(category)) {
            return sourceTypes;
        }
        if ("Source".equals(category)) {
            return connections;
        }
        TreeItem<Node> parent = change.getParentId() != null ? nodes.get(change.getParentId()) : null;
        if (parent != null) {
            return parent;
        }
        return "Job".equals(category) || "Item".equals(category) ? connections : sourceTypes;
    }

    /**
     * Types show their id; instances their connection and path.
     */
    private static String label(EngineObjectChange change) {
        // A Source shows its host and connectionName; e.g. host "db1" with connectionName "HR"
        // gives "db1: HR". Without that property it falls through to the path at the end.
        URI id = change.getId();
        if ("Source".equals(change.getCategory())) {
            for (PropertyValue<?> value : change.getPropertyValues()) {
                if ("connectionName".equals(value.getName())) {
                    return id.getHost() + ": " + value.getValue();
                }
            }
        }
        if ("Job".equals(change.getCategory()) || "Item".equals(change.getCategory())) {
            String path = id.getPath();
            // Searching from index 1 skips the leading slash, so the first path segment is
            // dropped: "/conn/sessions/ACTIVE" gives "/sessions/ACTIVE". A one-segment path is
            // kept whole, and any query is appended in decoded form.
            int slash = path.indexOf('/', 1);
            String objectPath = slash < 0 ? path : path.substring(slash);
            return id.getRawQuery() != null ? objectPath + "?" + id.getQuery() : objectPath;
        }
        // A source type shows its host; any other category shows its path.
        return "SourceType".equals(change.getCategory()) ? id.getHost() : id.getPath();
    }
}
