/*
 * Builds a preferences page with two tabs of tri-state check trees, one for Oracle and one for
 * TimesTen navigator folders, plus one shared enable checkbox. At construction each connection
 * type's QueryFactory is walked recursively into a flat list of CategoryLabel records (parent,
 * type, label), which is grouped by parent into sorted maps rooted at FOLDER_ROOT and turned into
 * TypeNode trees under a checked root. onEntry copies saved check states from
 * NavigatorFilterConfig onto those nodes by matching type strings. onExit commits any open cell
 * edit, then stores the enable flag and each tree, converted back into nested type-to-Boolean
 * maps.
 */
package oracle.dbtools.raptor.config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.ObjectCategory;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionType;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorHook;
import oracle.dbtools.raptor.navigator.db.xml.QueryFactory;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.ui.checktree.TriStateNode;

/**
 *
 * This panel allows selection of the visible elements in the Database Navigator tree.
 *
 */
public class NavigatorFilterPanel extends DefaultTraversablePanel {

    private static final Border focusBorder = BorderFactory.createMatteBorder(1, 1, 1, 1,
            UIManager.getColor("Tree.selectionBorderColor")); //$NON-NLS-1$
    private static final Border normalBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    /**
     * Current state of the enable checkbox, shared by the listener, setInitialFeatureSettings and
     * onEntry; it reaches the config only in onExit.
     */
    boolean featureEnabled = false;
    private static final long serialVersionUID = 1L;

    /**
     * Parent key given to top-level categories and object types by findFolders; createTreeMap2
     * returns the child map stored under this key as the first tree level.
     */
    private final String FOLDER_ROOT = "FOLDER_ROOT"; //$NON-NLS-1$

    JTabbedPane tabbedPane = null;

    /**
     * Upper-case names of the recognised connection types found by retriveConnectionTypes, e.g.
     * ["ORACLE", "TIMESTEN"].
     */
    private List<String> usedConnections = null;

    private NavigationFilterTree oracleTree = null;
    private DefaultTreeModel oracleTreeModel = null;

    private NavigationFilterTree timesTenTree = null;
    private DefaultTreeModel timesTenTreeModel = null;

    private String featureEnableCheckboxLabel = PreferencesArb
            .getString("NAVIGATOR_FILTER_FEATURE_CHOICE"); //$NON-NLS-1$

    private NavigationFilterTreeRefresher refresher = null;

    public NavigatorFilterPanel() {
        super();

        retriveConnectionTypes();

        printUsedConnections();

        setRefresher(new NavigationFilterTreeRefresher());
        // init builds both trees and their models, which onEntry, onExit and the update methods
        // dereference without null checks.
        init();

    }

    /*
     * Determine which dbtools connection types are being used.
     * 
     */
    private void retriveConnectionTypes() {
        // Each connection type's panel label is upper-cased before comparison, so "TimesTen" and
        // "TIMESTEN" both match, while null, blank or other labels add nothing; two types with the
        // same label add the name twice.
        NavigatorHook hook = NavigatorHook.getHookInstance("sqldev.nav"); //$NON-NLS-1$

        Iterator<ConnectionType> iter = hook.getConnectionTypes();
        List<String> temp = new ArrayList<String>();

        while (iter.hasNext()) {
            ConnectionType connType = iter.next();
            String label = connType.getImpl().getConnectionPanelLabel();
            if ((label != null) && (label.trim().length() > 0)) {
                label = label.toUpperCase();
                if (label.equals("ORACLE")) {
                    temp.add("ORACLE");
                }
                if (label.equals("TIMESTEN")) {
                    temp.add("TIMESTEN");
                }
            }
        }

        setUsedConnections(temp);
    }

    private void setUsedConnections(List<String> used) {
        usedConnections = used;
    }

    private List<String> getUsedConnections() {
        return usedConnections;
    }

    private void printUsedConnections() {
        List<String> connections = getUsedConnections();
        for (int i = 0; i < connections.size(); i++) {
        }

    }

    private List<CategoryLabel> getOracleFolders() {
        // Folder list for the Oracle tab comes from the factory registered under the same hook id
        // with the database name "Oracle".
        return findFolders(QueryFactory.getFactory("sqldev.nav", "Oracle")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private List<CategoryLabel> getTimesTenFolders() {
        return findFolders(QueryFactory.getFactory("sqldev.nav", "TimesTen")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void onEntry(TraversableContext traversableContext) {
        // Uses the configuration copy tied to this traversal context, so the states shown are the
        // ones being edited in this dialog session.
        NavigatorFilterConfig config = NavigatorFilterConfig.getInstance(traversableContext);

        featureEnabled = config.isFeatureEnabled();

        // Only nodes whose type appears in the saved map change state; nodes with no saved entry
        // keep the state they already had, starting as checked. updateUI repaints the tree
        // afterwards.
        updateModel(config.getAllOracleElements(), oracleTreeModel);
        oracleTree.updateUI();

        updateModel(config.getAllTimesTenElements(), timesTenTreeModel);
        timesTenTree.updateUI();
    }

    @Override
    public void onExit(TraversableContext traversableContext) throws TraversalException {
        // An in-progress checkbox edit is committed first, otherwise modelToMap would read the
        // node state from before the last click.
        if (oracleTree.getCellEditor() != null) {
            oracleTree.getCellEditor().stopCellEditing();
        }
        if (timesTenTree.getCellEditor() != null) {
            timesTenTree.getCellEditor().stopCellEditing();
        }
        NavigatorFilterConfig config = NavigatorFilterConfig.getInstance(traversableContext);

        config.setFeatureEnabled(featureEnabled);

        // The whole tree is written back, not just the changes, so every folder's current state is
        // stored under its type.
        config.putAllOracleElements(modelToMap(oracleTreeModel));

        config.putAllTimesTenElements(modelToMap(timesTenTreeModel));
    }

    /**
     * This method initializes this
     * 
     */
    public void init() {
        // Grid rows: the instructions at row 2, the tabbed pane at row 3 with full weights so it
        // takes the spare space, and the enable checkbox at row 4.
        setHelpID("f1_idedidesetNavigationFilter_html"); //$NON-NLS-1$

        this.setLayout(new GridBagLayout());

        JLabel navFilterDesLabel = new JLabel();
        navFilterDesLabel.setText(PreferencesArb.getString("NAVIGATION_FILTER_DES")); //$NON-NLS-1$

        JPanel instructions = new JPanel();
        instructions.setLayout(new FlowLayout());
        instructions.add(navFilterDesLabel);

        GridBagConstraints c = new GridBagConstraints(0, 2, 2, 1, 0.0d, 0.0d, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        this.add(instructions, c);

        tabbedPane = new JTabbedPane();

        c = new GridBagConstraints(0, 3, 2, 1, 1d, 1d, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(10, 5, 0, 0), 0, 0);
        this.add(tabbedPane, c);

        // enableNavigationFilterPanels finds each tree by comparing tab titles with these same
        // resource strings, so the tab titles and that lookup must stay in step.
        String[] labels = new String[2];
        labels[0] = PreferencesArb.getString("NAVIGATOR_FILTER_TAB_LABEL_ORACLE"); //$NON-NLS-1$
        labels[1] = PreferencesArb.getString("NAVIGATOR_FILTER_TAB_LABEL_TIMESTEN"); //$NON-NLS-1$

        tabbedPane.add(labels[0], createOracleDbTypePanel());
        tabbedPane.add(labels[1], createTimesTenDbTypePanel());

        // Runs only after both tabs are added, because it iterates the tabs and touches both
        // trees.
        setInitialFeatureSettings();

        // common Enabled checkbox used by Oracle and Times Ten filtering
        JCheckBox enabledCheckbox = new JCheckBox(featureEnableCheckboxLabel);
        c = new GridBagConstraints(0, 4, 1, 1, 0.0d, 0.0d, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE,
                new Insets(10, 5, 0, 0), 0, 0);
        this.add(enabledCheckbox, c);
        // Seeded from featureEnabled, which setInitialFeatureSettings has just loaded from the
        // global config.
        enabledCheckbox.setSelected(featureEnabled);

        enabledCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                NavigatorFilterConfig config = NavigatorFilterConfig.getInstance();

                boolean checked = false;
                // The listener only mirrors the checkbox into featureEnabled and greys out or
                // restores the trees; nothing is persisted until onExit.
                JCheckBox box = (JCheckBox)e.getSource();
                if (box.isSelected()) {
                    checked = true;
                }
                if (checked) {
                    featureEnabled = true;
                } else {
                    featureEnabled = false;
                }

                enableNavigationFilterPanels(featureEnabled);
            }
        });
    }

    private void setInitialFeatureSettings() {
        // Reads the global config instance because no traversal context exists yet while the
        // constructor runs.
        NavigatorFilterConfig config = NavigatorFilterConfig.getInstance();
        boolean value = config.isFeatureEnabled();
        featureEnabled = value;
        enableNavigationFilterPanels(featureEnabled);
    }

    /**
     * Each tab's tree is chosen by its title, then the tab itself and finally the whole tabbed
     * pane are enabled or disabled; the component count equals the tab count here because only tab
     * contents are added to the pane.
     */
    protected void enableNavigationFilterPanels(boolean value) {
        int size = tabbedPane.getComponentCount();
        for (int i = 0; i < size; i++) {
            String title = tabbedPane.getTitleAt(i);
            if (title.equals(PreferencesArb.getString("NAVIGATOR_FILTER_TAB_LABEL_ORACLE"))) { //$NON-NLS-1$
                oracleTree.setEnabled(value);
            } else if (title.equals(PreferencesArb.getString("NAVIGATOR_FILTER_TAB_LABEL_TIMESTEN"))) { //$NON-NLS-1$
                timesTenTree.setEnabled(value);
            }
            tabbedPane.setEnabledAt(i, value);
        }
        tabbedPane.setEnabled(value);
    }

    private JPanel createOracleDbTypePanel() {
        JPanel subPanel = new JPanel();
        subPanel.setLayout(new BorderLayout());

        JScrollPane scrollPane = new JScrollPane();

        oracleTree = new NavigationFilterTree();

        // The model is built once from the factory's folder structure; saved states are applied
        // later on top of it by onEntry.
        oracleTreeModel = mapToModel2(createTreeMap2(getOracleFolders()));
        oracleTree.setModel(oracleTreeModel);

        scrollPane.setViewportView(oracleTree);

        subPanel.add(scrollPane, BorderLayout.CENTER);

        return subPanel;
    }

    private JPanel createTimesTenDbTypePanel() {
        JPanel subPanel = new JPanel();
        subPanel.setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane();

        timesTenTree = new NavigationFilterTree();

        timesTenTreeModel = mapToModel2(createTreeMap2(getTimesTenFolders()));
        timesTenTree.setModel(timesTenTreeModel);

        scrollPane.setViewportView(timesTenTree);

        subPanel.add(scrollPane, BorderLayout.CENTER);

        return subPanel;
    }

    /**
     * A Boolean value makes a leaf checked (true) or unchecked (false); a Map value makes a
     * checked folder whose children are built recursively in the map's order, which for these
     * TreeMaps is CategoryLabel order. Any other value yields a node with no state set.
     */
    private TypeNode createTypeNode(CategoryLabel type, Object leafNodeValue) {
        final TypeNode node = new TypeNode(type);

        if (leafNodeValue instanceof Boolean) {
            if (!((Boolean)leafNodeValue)) {
                node.setNodeState(TriStateNode.NodeState.NO);
            } else {
                node.setNodeState(TriStateNode.NodeState.YES);
            }
        }
        else if (leafNodeValue instanceof Map) {
            node.setNodeState(TriStateNode.NodeState.YES);

            Set<Map.Entry<CategoryLabel, Object>> set = ((Map)leafNodeValue).entrySet();

            for (Map.Entry<CategoryLabel, Object> entry : set) {
                node.add(createTypeNode(entry.getKey(), entry.getValue()));
            }
        }

        return node;
    }

    /**
     * Create the initial structure of the navigation filter panels
     * 
     * @param filterMap mapping of names (treeNode) -> checkBoolean values
     * @return model containing initial checkbox states
     */
    private DefaultTreeModel mapToModel2(Map<CategoryLabel, Object> filterMap) {
        // A null filterMap, which createTreeMap2 returns when the factory lists nothing at the top
        // level, leaves the checked root with no children.
        final TriStateNode root = new TriStateNode(PreferencesArb.getString("NAVIGATION_FOLDERS_NAME")); //$NON-NLS-1$
        final DefaultTreeModel model = new DefaultTreeModel(root);

        root.setNodeState(TriStateNode.NodeState.YES);

        // Add any initial check states
        if (filterMap != null) {
            final Set<Map.Entry<CategoryLabel, Object>> set = filterMap.entrySet();

            for (Map.Entry<CategoryLabel, Object> entry : set) {
                final TypeNode node = createTypeNode(entry.getKey(), entry.getValue());
                root.add(node);
            }
        }

        return model;
    }

    /**
     * Update model according to the state of the checkbox
     * 
     * @param filterMap mapping of names (treeNode) -> checkBoolean values
     * @param model tree structure of the current state
     */
    private void updateModel(Map<String, Object> filterMap, DefaultTreeModel model) {
        // filterMap must not be null; each top-level key is searched for among the root's
        // children, and keys that match no node are ignored.
        final TriStateNode root = (TriStateNode)model.getRoot();

        final Set<Map.Entry<String, Object>> set = filterMap.entrySet();

        for (Map.Entry<String, Object> entry : set) {
            findAndUpdate(entry.getKey(), entry.getValue(), model, root);
        }
    }

    /**
     * Only the first child whose type equals the key is updated, then the method returns. A
     * Boolean sets the leaf state and reloads it; a Map recurses into that folder's children
     * without changing the folder's own state. Example: {"TABLES" -> {"TABLE" -> false}} finds the
     * TABLES child under the root, then unchecks its TABLE child.
     */
    private void findAndUpdate(String type, Object checkState, DefaultTreeModel model, TriStateNode parentNode) {
        final int count = model.getChildCount(parentNode);

        for (int idx = 0; idx < count; idx++) {
            final TypeNode node = (TypeNode)model.getChild(parentNode, idx);
            if (!type.equals(node.getType())) {
                continue;
            }

            if (checkState instanceof Boolean) {
                if (((Boolean)checkState).booleanValue()) {
                    node.setNodeState(TriStateNode.NodeState.YES);
                } else {
                    node.setNodeState(TriStateNode.NodeState.NO);
                }

                // Need to let the UI know the model has changed for the state to
                // get updated
                model.reload(node);
            } else if (checkState instanceof Map) {
                @SuppressWarnings("unchecked")
                final Set<Map.Entry<String, Object>> set = ((Map)checkState).entrySet();

                for (Map.Entry<String, Object> entry : set) {
                    findAndUpdate(entry.getKey(), entry.getValue(), model, node);
                }
            }
            return;
        }
    }

    /**
     * Generic routine to convert the model of a navigation filter panel into a Map so it can be
     * persisted.
     * 
     * @param model a tree structure representing the checkbox selections.
     */
    private Map<String, Object> modelToMap(DefaultTreeModel model) {
        // Returns null only when the model is null; otherwise a map, empty for a root with no
        // children.
        Map<String, Object> map = null;

        if (model != null) {
            final TriStateNode root = (TriStateNode)model.getRoot();

            map = modelToMap(model, root);
        }
        return map;
    }

    /**
     * Generic routine to convert the model of a navigation filter panel into a Map so it can be
     * persisted. This routine is called recursively.
     * 
     * @param model a tree structure representing the checkbox selections.
     */
    private Map<String, Object> modelToMap(DefaultTreeModel model, TriStateNode parentNode) {
        // The TreeMap keeps keys sorted by type string. A checked leaf maps to TRUE and any other
        // leaf state to FALSE; a folder maps to its own sub-map and is dropped if that sub-map is
        // empty. Example: a root with folder TABLES holding checked TABLE and unchecked INDEX
        // gives {"TABLES" -> {"INDEX" -> false, "TABLE" -> true}}. Siblings sharing a type
        // collapse to the last one visited.
        final Map<String, Object> map = new TreeMap<String, Object>();

        final int count = model.getChildCount(parentNode);
        for (int idx = 0; idx < count; idx++) {
            TypeNode node = (TypeNode)model.getChild(parentNode, idx);

            final String type = node.getType();
            if (model.isLeaf(node)) {
                if (node.getNodeState() == TriStateNode.NodeState.YES) {
                    map.put(type, Boolean.TRUE);
                } else {
                    map.put(type, Boolean.FALSE);
                }
            } else {
                final Map<String, Object> subtree = modelToMap(model, node);

                if (!subtree.isEmpty()) {
                    map.put(type, subtree);
                }
            }
        }
        return map;
    }

    /**
     * Converts the given map into a two-column array of keys and values.
     */
    public Object[][] convertDataIntoArray(Map<String, Boolean> filterMap) {
        // Rows follow the map's key iteration order, e.g. a sorted {"A"=true, "B"=false} gives
        // [["A", true], ["B", false]]; an empty map gives a zero-row array.
        Object[][] tableData = new Object[filterMap.size()][2];
        int count = 0;
        Set<String> set = filterMap.keySet();
        for (String key : set) {
            tableData[count][0] = key;
            tableData[count][1] = filterMap.get(key);
            count++;
        }

        return tableData;
    }

    /**
     * createTreeMap harvested from the Arrays, two-dimensional array
     * containing the category 'key' and user selection state filterNameState[i][0] is the category
     * name filterNameState[i][1] is the user selection state
     * 
     * @param dataTypeDisplayFilters
     * 
     */
    private TreeMap<String, Boolean> createTreeMap(Object[][] dataTypeDisplayFilters) {
        TreeMap<String, Boolean> filterMap = new TreeMap<String, Boolean>();
        if (dataTypeDisplayFilters != null) {
            for (int i = 0; i < dataTypeDisplayFilters.length; i++) {
                String key = (String)dataTypeDisplayFilters[i][0];
                Boolean value = (Boolean)dataTypeDisplayFilters[i][1];
                if (key != null && value != null) {
                    filterMap.put(key, value);
                }
            }
        }
        return filterMap;
    }

    /**
     * findUniqueParents first makes an empty sorted map for every parent name. Each label is then
     * put into its parent's map, with its own map as the value if it is itself a parent, else
     * true. Example: (FOLDER_ROOT, TABLES, Tables) and (TABLES, TABLE, Table) give a FOLDER_ROOT
     * map holding Tables -> {Table -> true}. Child maps are keyed by type string, so two folders
     * sharing a type share one map.
     */
    private Map<CategoryLabel, Object> createTreeMap2(List<CategoryLabel> list) {
        Map<String, Map<CategoryLabel, Object>> filterMap = findUniqueParents(list);

        if (list != null) {

            for (CategoryLabel eachNode : list) {
                String key = eachNode.getType();

                if (key != null) {
                    Map<CategoryLabel, Object> parentMap = filterMap.get(eachNode.getParent());
                    if (parentMap != null) {
                        Map<CategoryLabel, Object> map = filterMap.get(key);
                        if (map != null)
                            parentMap.put(eachNode, map);
                        else {
                            // is leaf node
                            parentMap.put(eachNode, true);
                        }
                    }
                }
            }
        }

        // Null when no label had FOLDER_ROOT as its parent.
        return filterMap.get(FOLDER_ROOT);
    }

    /**
     * Labels with a null parent are skipped; a parent named more than once just gets its empty map
     * replaced, which is harmless because nothing has been added to it yet.
     */
    private Map<String, Map<CategoryLabel, Object>> findUniqueParents(List<CategoryLabel> list) {
        Map<String, Map<CategoryLabel, Object>> filterMap = new HashMap<String, Map<CategoryLabel, Object>>();

        Iterator<CategoryLabel> iter = list.iterator();
        while (iter.hasNext()) {
            CategoryLabel eachNode = iter.next();

            String key = eachNode.getParent();
            if (key != null) {
                filterMap.put(key, new TreeMap<CategoryLabel, Object>());
            }
        }

        return filterMap;
    }

    /**
     * Depth-first walk: each category is listed with key as its parent, immediately followed by
     * its subcategories (recursively) and then its object types, all with the category's type as
     * their parent. Null arrays and null entries are skipped.
     */
    List<CategoryLabel> findCategories(QueryFactory factory, ObjectCategory[] folders, String key) {
        List<CategoryLabel> list = new ArrayList<CategoryLabel>();

        if (folders != null) {
            for (ObjectCategory eachNode : folders) {
                if (eachNode != null) {
                    String name = eachNode.getType();
                    String label = eachNode.getLabel();

                    list.add(new CategoryLabel(key, name, label));

                    // Find subfolders and objects for this node
                    list.addAll(findCategories(factory, factory.listCategories(name), name));
                    list.addAll(findObjectTypes(factory, factory.listTypes(name), name));
                }
            }
        }

        return list;
    }

    /**
     * An object type appears only if it has at least one DatabaseFolder; its label is taken from
     * the first folder, and types with a null or empty folder array are left out.
     */
    List<CategoryLabel> findObjectTypes(QueryFactory factory, ObjectType[] objects, String key) {
        List<CategoryLabel> list = new ArrayList<CategoryLabel>();
        if (objects != null) {
            for (ObjectType eachNode : objects) {
                if (eachNode != null) {
                    DatabaseFolder[] dbFolders = eachNode.getFolders();
                    if (dbFolders != null) {
                        if (dbFolders.length > 0) {

                            String name = eachNode.getType();
                            String label = dbFolders[0].getLabel();

                            list.add(new CategoryLabel(key, name, label));
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Asking the factory with a null parent returns the top-level categories and types, which are
     * tagged with FOLDER_ROOT so createTreeMap2 can find the first level.
     */
    private List<CategoryLabel> findFolders(QueryFactory factory) {
        List<CategoryLabel> list = new ArrayList<CategoryLabel>();

        // Find subfolders and objects for the root node
        list.addAll(findCategories(factory, factory.listCategories(null), FOLDER_ROOT));
        list.addAll(findObjectTypes(factory, factory.listTypes(null), FOLDER_ROOT));

        return list;
    }

    /**
     * Immutable folder descriptor. equals and hashCode both use the combined mInternal string, so
     * two labels are equal exactly when parent, type and label all match. compareTo sorts by
     * displayed label, then type, then parent, which sets the sibling order in the TreeMaps built
     * by createTreeMap2.
     */
    private static class CategoryLabel implements Comparable<CategoryLabel> {
        final String mType;
        final String mLabel;
        final String mParent;
        final String mInternal;

        CategoryLabel(String parent, String type, String label) {
            mParent = parent;
            mType = type;
            mLabel = label;

            // NLS internal only
            mInternal = "Parent = " + mParent + " type = " + mType + ", label=" + mLabel;
        }

        public String getType() {
            return mType;
        }

        public String getLabel() {
            return mLabel;
        }

        public String getParent() {
            return mParent;
        }

        @Override
        public String toString() {
            return mInternal;
        }

        @Override
        public int compareTo(CategoryLabel node) {
            // Example: "Tables" sorts before "Views"; two "Tables" labels fall back to comparing
            // type, then parent.
            int result = mLabel.compareTo(node.mLabel);

            // ties on label are broken by type, then by parent
            if (result == 0) {
                result = mType.compareTo(node.mType);
                if (result == 0) {
                    result = mParent.compareTo(node.mParent);
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            return mInternal.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return (this == obj || ((obj instanceof CategoryLabel) && mInternal.equals(((CategoryLabel)obj).mInternal)));
        }

    }

    /**
     * Tree node whose user object is a CategoryLabel: getLabel supplies the displayed text, and
     * getType supplies the key used both to match saved states and to persist them. setUserObject
     * rejects any other object with IllegalArgumentException, which keeps the casts in both
     * getters from failing after a replacement.
     */
    private static class TypeNode extends TriStateNode {
        TypeNode(CategoryLabel type) {
            super(type);
        }

        @Override
        public String getLabel() {
            return ((CategoryLabel)getUserObject()).getLabel();
        }

        @Override
        public void setUserObject(Object userObject) {
            if (!(userObject instanceof CategoryLabel)) {
                throw new IllegalArgumentException();
            }
            super.setUserObject(userObject);
        }

        String getType() {
            return ((CategoryLabel)getUserObject()).getType();
        }

    }

    private void printTreeMap(TreeMap<String, Object> filterMap, String key) {

        if (filterMap != null) {
            Set<String> keySet = filterMap.keySet();
            for (String eachKey : keySet) {
                Object obj = filterMap.get(eachKey);
                if (obj != null) {

                    if (obj instanceof Boolean) {
                        System.out.println("---- ----" + "[" + eachKey + "," + obj + "]");
                    }

                    if (obj instanceof TreeMap) {
                        TreeMap<String, Object> node = (TreeMap)obj;
                        if (node != null) {
                            printTreeMap(node, eachKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the Oracle tree's current state into the given config using the same conversion as
     * onExit, without going through a traversal.
     */
    public void updateOraclePreferences(NavigatorFilterConfig config) {
        config.putAllOracleElements(modelToMap(oracleTreeModel));
    }

    public void updateTimesTenPreferences(NavigatorFilterConfig config) {
        config.putAllTimesTenElements(modelToMap(timesTenTreeModel));
    }

    /**
     * The refresher is only stored here and handed out by getNavigationFilterTreeRefresher.
     */
    public void setRefresher(NavigationFilterTreeRefresher refresher) {
        this.refresher = refresher;
    }

    public NavigationFilterTreeRefresher getNavigationFilterTreeRefresher() {
        return refresher;
    }

}
