/*
 * Shows the model's tree on the left and, on the right, a two-column table of the properties of
 * the selected tree item. The tree's root is hidden, so its two branches appear at the top level.
 * Selecting an item makes the table show that node's own observable list, so later updates to the
 * node appear without reselecting it.
 */
package oracle.dbtools.raptor.metrics.console;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

/**
 * The metrics console: the tree of the engine's objects, and the properties of the one selected.
 */
public class ConsolePane extends SplitPane {

    private final TableView<PropertyValue<?>> details = new TableView<PropertyValue<?>>();

    public ConsolePane(ConsoleModel model) {
        TreeView<ConsoleModel.Node> tree = new TreeView<ConsoleModel.Node>(model.getRoot());
        tree.setShowRoot(false);

        TableColumn<PropertyValue<?>, String> attribute = new TableColumn<PropertyValue<?>, String>(MetricsResources.getString("METRICS_CONSOLE_TABLE_HEADER_ATTRIBUTE"));
        attribute.setCellValueFactory(features -> new ReadOnlyStringWrapper(features.getValue().getDisplayName()));
        TableColumn<PropertyValue<?>, String> value = new TableColumn<PropertyValue<?>, String>(MetricsResources.getString("METRICS_CONSOLE_TABLE_HEADER_VALUE"));
        // String.valueOf turns a null value into the text "null" instead of failing.
        value.setCellValueFactory(features -> new ReadOnlyStringWrapper(String.valueOf(features.getValue().getValue())));
        details.getColumns().add(attribute);
        details.getColumns().add(value);
        details.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // A null new selection leaves the table with no items, as show handles null.
        tree.getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) -> show(newItem));

        getItems().addAll(tree, details);
        // The tree takes 40 percent of the width at the start.
        setDividerPositions(0.4);
    }

    private void show(TreeItem<ConsoleModel.Node> item) {
        if (item != null) {
            details.setItems(item.getValue().getProperties());
        } else {
            details.setItems(null);
        }
    }
}
