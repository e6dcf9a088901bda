/*
 * Loads an FXML panel, walks its node tree to bind the context objects held in each node's Facets,
 * and drives their lifecycle. The Builder fixes the class loader, FXML path, bundle, CSS,
 * parameters, connection name and visitors, and build() loads at once. Loading fills the bindings
 * in walk order and collects each distinct data object once, in first-seen order. Start, stop,
 * close and restart then walk those lists. A DXListenerList exists from startOwnedInstances until
 * stopOwnedInstances and marks the data objects' listeners as registered with DXService.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Accordion;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.StackPane;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.engine.DXService;

/**
 * A metrics panel: the FXML panel loaded with its bundle and the panel parameters, whose nodes
 * and tabs carry {@link Facets}. Building the panel binds each context object of the facets to
 * its node (visitors first, then onLoad), collects and initializes their data objects, and calls
 * onInit. {@link #start()} registers the data objects' listeners with the engine, then calls
 * onStart; {@link #close()} calls onStop, removes the listeners and calls onClose.
 * <p>
 * Panel parameters form the namespace (lowercase keys), which the FXML sees as variables, the
 * {@link VarBinding}s copy into their variables, and the {@link PathResolver} uses.
 */
public class MetricsPanel extends StackPane {

    private static final Logger LOGGER = Logger.getLogger(MetricsPanel.class.getName());

    /**
     * Builder of a panel loaded from the FXML resource of the class loader.
     */
    public static Builder newBuilder(ClassLoader classLoader, String fxml) {
        return new Builder(classLoader, fxml, null);
    }

    /**
     * Builder of the toolbar panel that belongs to the given panel. A toolbar FXML name without a
     * folder is taken from the folder of the panel FXML.
     */
    public static Builder newBuilder(ClassLoader classLoader, String panelFxml, String toolbarFxml) {
        return new Builder(classLoader, panelFxml, toolbarFxml);
    }

    /**
     * Holds the build settings. Every setter returns the builder, and unset values stay null,
     * except the visitors, which default to an empty array.
     */
    public static class Builder {

        private final ClassLoader classLoader;
        private final String panelFxml;
        private final String toolbarFxml;
        private String bundleBaseName;
        private String css;
        private Map<String, Object> parameters;
        private String connectionName;
        private ContextObjectVisitor[] contextObjectVisitors = {};

        private Builder(ClassLoader classLoader, String panelFxml, String toolbarFxml) {
            this.classLoader = classLoader;
            this.panelFxml = panelFxml;
            this.toolbarFxml = toolbarFxml;
        }

        public Builder bundleBaseName(String bundleBaseName) {
            this.bundleBaseName = bundleBaseName;
            return this;
        }

        public Builder css(String css) {
            this.css = css;
            return this;
        }

        public Builder parameters(Map<String, Object> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder connectionName(String connectionName) {
            this.connectionName = connectionName;
            return this;
        }

        public Builder contextObjectVisitors(ContextObjectVisitor... contextObjectVisitors) {
            // A null argument becomes an empty array, so the panel can always loop over its
            // visitors.
            this.contextObjectVisitors = contextObjectVisitors != null ? contextObjectVisitors : new ContextObjectVisitor[0];
            return this;
        }

        /**
         * Loads and binds the panel; runs on the FX thread.
         */
        public MetricsPanel build() {
            // The panel is fully loaded and bound before it is returned, so load errors such as a
            // missing FXML are thrown from here.
            MetricsPanel panel = new MetricsPanel(this);
            panel.load(fxmlPath());
            return panel;
        }

        private String fxmlPath() {
            if (toolbarFxml == null) {
                return panelFxml;
            }
            // A toolbar name without a slash takes the panel's folder: panel "a/b/panel.fxml" with
            // toolbar "tb.fxml" gives "a/b/tb.fxml". A toolbar name with a slash, or a panel name
            // without one, is used as given.
            int slash = panelFxml != null ? panelFxml.lastIndexOf('/') : -1;
            return toolbarFxml.indexOf('/') < 0 && slash >= 0 ? panelFxml.substring(0, slash + 1) + toolbarFxml : toolbarFxml;
        }
    }

    /** A context object bound under its context. */
    private static class Bound {
        private final Context context;
        private final AbstractContextObject object;

        private Bound(Context context, AbstractContextObject object) {
            this.context = context;
            this.object = object;
        }
    }

    private final ClassLoader classLoader;
    private final String bundleBaseName;
    private final String css;
    private final String connectionName;
    /**
     * Maps the panel's connection name to itself when one is set; every context returns this same
     * map.
     */
    private final Map<String, String> connectionNameMap = new HashMap<>();
    /**
     * Holds the lowercased parameter keys in the order given. The path resolver is built over this
     * same map, and the FXML namespace and the var bindings read from it.
     */
    private final Map<String, Object> namespace = new LinkedHashMap<>();
    private final PathResolver pathResolver = new PathResolver(namespace);
    private final List<ContextObjectVisitor> contextObjectVisitors;
    private final List<Bound> bindings = new ArrayList<>();
    private final List<VarBinding<?>> varBindings = new ArrayList<>();
    /**
     * The identity set keeps a data object returned by several context objects from being added
     * twice. The list keeps first-seen order for initialize, registration and unregistration.
     */
    private final Set<DataObject> dataObjects = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<DataObject> orderedDataObjects = new ArrayList<>();
    /**
     * Non-null exactly between a startOwnedInstances and the next stopOwnedInstances.
     */
    private DXListenerList listenerList;
    private Object panelController;
    /**
     * Makes repeated start or stop calls do nothing, and is what contexts report through
     * isPanelRunning.
     */
    private boolean running;

    private MetricsPanel(Builder builder) {
        classLoader = builder.classLoader;
        bundleBaseName = builder.bundleBaseName;
        css = builder.css;
        connectionName = builder.connectionName;
        if (connectionName != null) {
            connectionNameMap.put(connectionName, connectionName);
        }
        // Contexts get the visitors as an unmodifiable list.
        contextObjectVisitors = Collections.unmodifiableList(Arrays.asList(builder.contextObjectVisitors));
        if (builder.parameters != null) {
            // Keys are lowercased with the root locale, so "Schema" and "SCHEMA" land on one key
            // and the entry iterated later wins.
            for (Map.Entry<String, Object> entry : builder.parameters.entrySet()) {
                namespace.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue());
            }
        }
    }

    /**
     * The resolver of paths and texts over the panel's namespace.
     */
    public PathResolver getPathResolver() {
        return pathResolver;
    }

    private void load(String fxml) {
        // The FXML name is resolved against the namespace before the class loader looks it up.
        String path = pathResolver.process(fxml);
        URL url = classLoader.getResource(path);
        if (url == null) {
            throw new IllegalArgumentException("metrics panel FXML not found: " + path);
        }
        FXMLLoader loader = new FXMLLoader(url, loadBundle());
        loader.setClassLoader(classLoader);
        // Copying the namespace in before load lets the FXML use parameters as variables. Objects
        // the FXML defines go into the loader's own map, not into this namespace.
        loader.getNamespace().putAll(namespace);
        Node root;
        try {
            root = loader.load();
        } catch (IOException e) {
            throw new UncheckedIOException("error loading metrics panel " + path, e);
        }
        // Null when the FXML declares no controller; contexts return it cast to the caller's type.
        panelController = loader.getController();
        // VarBindings are found by scanning the loader namespace after load, so only elements
        // stored there, such as those with an fx:id, are picked up.
        for (Object value : loader.getNamespace().values()) {
            if (value instanceof VarBinding) {
                varBindings.add((VarBinding<?>) value);
            }
        }
        // Vars are filled before binding, so context objects see their values from onLoad on.
        updateVars();
        getChildren().add(root);

        // Every object is bound and its data objects collected before any initialize runs, and
        // every data object is initialized before any onInit.
        bindNode(root);
        for (DataObject dataObject : orderedDataObjects) {
            dataObject.initialize();
        }
        for (Bound bound : bindings) {
            bound.object.onInit(bound.context);
        }
    }

    private ResourceBundle loadBundle() {
        // A missing or empty base name means no bundle. A bundle that cannot be found is logged at
        // FINE and also gives null, so the FXML loads without resources.
        if (bundleBaseName == null || bundleBaseName.isEmpty()) {
            return null;
        }
        try {
            return ResourceBundle.getBundle(pathResolver.process(bundleBaseName), Locale.getDefault(), classLoader);
        } catch (MissingResourceException e) {
            LOGGER.log(Level.FINE, "no bundle " + bundleBaseName + " for metrics panel");
            return null;
        }
    }

    private void updateVars() {
        for (VarBinding<?> varBinding : varBindings) {
            varBinding.updateVar(namespace);
        }
    }

    /** Binds the facets of the node and of the nodes and tabs it holds. */
    private void bindNode(Node node) {
        // Empty content, such as a ScrollPane or Tab with nothing in it, ends this branch of the
        // walk.
        if (node == null) {
            return;
        }
        bindFacets(node.getProperties(), node);
        // Containers that hold content outside their plain children list are walked through their
        // own API, and only the first matching branch runs. A Tab is not a Node, so its facets
        // bind to its content node.
        if (node instanceof TabPane) {
            for (Tab tab : ((TabPane) node).getTabs()) {
                // A tab without content has no node to bind to, so its facets are skipped.
                if (tab.getContent() != null) {
                    bindFacets(tab.getProperties(), tab.getContent());
                }
                bindNode(tab.getContent());
            }
        } else if (node instanceof ScrollPane) {
            bindNode(((ScrollPane) node).getContent());
        } else if (node instanceof TitledPane) {
            bindNode(((TitledPane) node).getContent());
        } else if (node instanceof Accordion) {
            for (TitledPane pane : ((Accordion) node).getPanes()) {
                bindNode(pane);
            }
        } else if (node instanceof SplitPane) {
            for (Node item : ((SplitPane) node).getItems()) {
                bindNode(item);
            }
        } else if (node instanceof ToolBar) {
            for (Node item : ((ToolBar) node).getItems()) {
                bindNode(item);
            }
        } else if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                bindNode(child);
            }
        }
    }

    private void bindFacets(Map<Object, Object> properties, Node container) {
        // Facets are stored in the node's properties map, keyed by the Facets class itself.
        Facets facets = (Facets) properties.get(Facets.class);
        if (facets == null) {
            return;
        }
        // All objects of this node share one context, related objects included.
        Context context = new PanelContext(container);
        // Counts are per node, so each bind-as class may appear up to its cardinality here. A
        // second object of a cardinality-1 class is logged and ignored.
        Map<Class<?>, Integer> counts = new HashMap<>();
        for (AbstractFacetObject facet : facets.getContextObjects()) {
            // Plain facet objects such as ChangeIndicator only describe the node and are not
            // bound.
            if (facet instanceof AbstractContextObject) {
                bindObject(context, container, (AbstractContextObject) facet, counts);
            }
        }
    }

    /**
     * Binds the object to the target (its node, or the object it is related to), within the
     * object's cardinality, then binds its related objects to it.
     */
    private void bindObject(Context context, Object target, AbstractContextObject object, Map<Class<?>, Integer> counts) {
        if (object == null) {
            return;
        }
        boolean bindable = false;
        for (Class<?> bindTo : object.getBindToClasses()) {
            // The target only needs to be an instance of one bind-to class; the loop does not stop
            // early.
            bindable |= bindTo.isInstance(target);
        }
        if (!bindable) {
            LOGGER.log(Level.WARNING, object.getClass().getSimpleName() + " cannot bind to " + target.getClass().getSimpleName());
            return;
        }
        // merge stores and returns the new count, so the first object of a class gives 1.
        int count = counts.merge(object.getBindAsClass(), 1, Integer::sum);
        if (count > object.getBindCardinality()) {
            LOGGER.log(Level.WARNING, "more than " + object.getBindCardinality() + " " + object.getBindAsClass().getSimpleName()
                + " bound to " + target.getClass().getSimpleName() + "; " + object.getClass().getSimpleName() + " ignored");
            return;
        }
        for (ContextObjectVisitor visitor : contextObjectVisitors) {
            visitor.visit(context, object);
        }
        // Recorded before onLoad, so bindings follows the pre-order of the walk, and every later
        // lifecycle call uses that order.
        bindings.add(new Bound(context, object));
        object.onLoad(context);
        List<DataObject> objects = object.getDataObjects(context);
        if (objects != null) {
            for (DataObject dataObject : objects) {
                // Null entries are dropped, and add returning false skips a data object already
                // collected.
                if (dataObject != null && dataObjects.add(dataObject)) {
                    orderedDataObjects.add(dataObject);
                }
            }
        }
        // Related objects bind under the same context, with the object they relate to as target
        // and fresh counts for each related group, recursively.
        object.scanRelated(context, (parent, related) -> {
            Map<Class<?>, Integer> relatedCounts = new HashMap<>();
            for (AbstractContextObject relatedObject : related) {
                bindObject(context, parent, relatedObject, relatedCounts);
            }
        });
    }

    /**
     * Starts the panel: the data objects' listeners are registered with the engine, then each
     * context object is started.
     */
    public void start() {
        // Repeated calls do nothing until stop runs.
        if (running) {
            return;
        }
        // Listeners are registered before running is set and before any onStart, so context
        // objects start with them in place.
        startOwnedInstances();
        running = true;
        for (Bound bound : bindings) {
            bound.object.onStart(bound.context);
        }
    }

    private void stop() {
        if (!running) {
            return;
        }
        // onStop runs while the listeners are still registered; they are removed after it, and
        // running is cleared last.
        for (Bound bound : bindings) {
            bound.object.onStop(bound.context);
        }
        stopOwnedInstances();
        running = false;
    }

    /**
     * Stops the panel and closes its context objects.
     */
    public void close() {
        // Works on a panel that was never started: stop returns at once. After close the data
        // object lists are empty, so a later start registers no data object listeners.
        stop();
        closeOwnedInstances();
        for (Bound bound : bindings) {
            bound.object.onClose(bound.context);
        }
    }

    private void startOwnedInstances() {
        // Only the first call after a stop builds and registers a list. Contexts can also call
        // this directly.
        if (listenerList == null) {
            listenerList = new DXListenerList();
            for (DataObject dataObject : orderedDataObjects) {
                // Each data object adds its listeners for the panel's connection name to one
                // shared list, which is then registered in a single call.
                dataObject.registerListener(connectionName, listenerList);
            }
            DXService.registerListeners(listenerList);
        }
    }

    private void stopOwnedInstances() {
        if (listenerList != null) {
            // What gets removed is what each data object reports to a fresh list, not the list
            // that was registered.
            DXListenerList removals = new DXListenerList();
            for (DataObject dataObject : orderedDataObjects) {
                dataObject.unregisterListener(removals);
            }
            DXService.unregisterListeners(removals);
            // Clearing the field lets the next start register again.
            listenerList = null;
        }
    }

    private void closeOwnedInstances() {
        stopOwnedInstances();
        // Both collections are cleared together, so the identity set and the ordered list stay in
        // step.
        dataObjects.clear();
        orderedDataObjects.clear();
    }

    private void requestRestart() {
        // Posted to the FX thread and skipped if the panel stopped in the meantime. Vars are
        // refreshed between stop and start, so changed namespace values reach the bindings before
        // listeners are registered again.
        Platform.runLater(() -> {
            if (running) {
                stop();
                updateVars();
                start();
            }
        });
    }

    /** The context of the facets of one node. */
    private class PanelContext implements Context {

        private final Node container;

        private PanelContext(Node container) {
            this.container = container;
        }

        @Override
        public Node getContainer() {
            return container;
        }

        @Override
        public PathResolver getPathResolver() {
            return pathResolver;
        }

        /**
         * Returns the panel's own map, not a copy, so a change made through one context is seen by
         * every context and by the resolver.
         */
        @Override
        public Map<String, Object> getNamespace() {
            return namespace;
        }

        @Override
        public String getConnectionName() {
            return connectionName;
        }

        @Override
        public Map<String, String> getConnectionNameMap() {
            return connectionNameMap;
        }

        @Override
        public ClassLoader getClassLoader() {
            return classLoader;
        }

        @Override
        public String getBundleBaseName() {
            return bundleBaseName;
        }

        @Override
        public String getCss() {
            return css;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getPanelController() {
            // An unchecked cast: the caller's T is not checked until the result is used.
            return (T) panelController;
        }

        /** A panel built here has no enclosing panel. */
        @Override
        public <T> T getParentPanelController() {
            return null;
        }

        @Override
        public List<ContextObjectVisitor> getContextObjectVisitors() {
            return contextObjectVisitors;
        }

        @Override
        public boolean isPanelRunning() {
            // Reads the live flag, so it follows later starts and stops.
            return running;
        }

        @Override
        public void startOwnedInstances() {
            // Delegates to the panel, so these calls share its single listener list with start and
            // stop.
            MetricsPanel.this.startOwnedInstances();
        }

        @Override
        public void stopOwnedInstances() {
            MetricsPanel.this.stopOwnedInstances();
        }

        @Override
        public void closeOwnedInstances() {
            MetricsPanel.this.closeOwnedInstances();
        }

        @Override
        public void requestPanelRestart() {
            // Only posts the restart; the caller returns before it runs.
            requestRestart();
        }
    }

}
