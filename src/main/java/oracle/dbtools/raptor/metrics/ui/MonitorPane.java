/*
 * A split pane that shows the cache tree on the left. The right side shows a table of the selected
 * element's rows, or an empty pane when nothing is selected or the element has no table rows. The
 * tree root is hidden, and MonitorCache fills it from the channel. Selection changes and removal
 * of the selected node both call onSelectItem, which replaces the second item of the split pane.
 */
package oracle.dbtools.raptor.metrics.ui;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.Pane;

import oracle.dbtools.raptor.metrics.engine.DXChannel;

public class MonitorPane extends SplitPane
{
    private final MonitorCache cache;

    private final TreeView<CacheElement> tree = new TreeView<CacheElement>();
    private TreeItem<CacheElement> selectedTreeItem;
    private final TableView<CacheElement> detailView;
    private final Pane emptyDetailView;

    public MonitorPane(DXChannel channel)
    {
        TreeItem<CacheElement> rootTreeItem = new TreeItem<CacheElement>(null);
        tree.setRoot(rootTreeItem);
        tree.setShowRoot(false);

        tree.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> onSelectItem(newValue));
        // TreeItem modification events pass up to parent items, so this handler on the root sees
        // removals at any depth. If the selected node is removed, the detail side falls back to
        // the empty pane.
        rootTreeItem.addEventHandler(TreeItem.childrenModificationEvent(),
                (EventHandler<TreeItem.TreeModificationEvent<CacheElement>>) event -> {
                    if (event.wasRemoved())
                    {
                        for (TreeItem<CacheElement> treeItem : event.getRemovedChildren())
                        {
                            if (treeItem == selectedTreeItem)
                            {
                                onSelectItem(null);
                                break;
                            }
                        }
                    }
                });

        emptyDetailView = new Pane();
        detailView = new TableView<CacheElement>();

        // The tree starts at one fifth of the pane width.
        setDividerPositions(.2);
        getItems().addAll(tree, emptyDetailView);

        // The cache is created last, once the root, the selection listener and the removal handler
        // are all in place to react to its additions.
        this.cache = new MonitorCache(rootTreeItem, channel);
    }

    /**
     * A null item, or an element whose getTableRows returns null, shows the empty pane. Otherwise
     * the single table is reused: its rows and columns are replaced, it is put into slot 1, and it
     * is sorted by the element's first column, so getTableColumns must return at least one column.
     */
    private void onSelectItem(TreeItem<CacheElement> treeItem)
    {
        selectedTreeItem = treeItem;

        CacheElement selectedCacheElement = null;
        ObservableList<? extends CacheElement> children = null;

        if (selectedTreeItem != null)
        {
            selectedCacheElement = selectedTreeItem.getValue();
            children = selectedCacheElement.getTableRows();
        }

        if (children != null)
        {
            detailView.setItems(selectedCacheElement.getTableRows());
            detailView.getColumns().clear();

            List<TableColumn<? extends CacheElement, String>> tableColumns = selectedCacheElement.getTableColumns();
            detailView.getColumns().addAll((List) tableColumns);
            getItems().set(1, detailView);

            detailView.getSortOrder().clear();
            detailView.getSortOrder().add(0, (TableColumn) tableColumns.get(0));
        }
        else
        {
            getItems().set(1, emptyDetailView);
        }
    }
}
