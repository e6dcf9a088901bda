/*
 * Drives a TreeTableView whose tree items hold NameValueTreeItemProperties. On init it takes the
 * first two columns, or creates them, as the name and value columns. On start it gives each column
 * a cell value factory bound to the item's name or to its data object's observable, plus a
 * NameValueTreeCellFactory. The properties in the tree are gathered once, depth first, into a
 * cached list that feeds both getDataObjects and scanRelated. onStart uses the columns assigned in
 * onInit, so onInit must run first.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;

public class NameValueTreeTableMonitor extends Monitor {

  private List<NameValueTreeItemProperties> treeItemProperties;
  private TreeTableColumn<NameValueTreeItemProperties, Object> nameColumn;
  private TreeTableColumn<NameValueTreeItemProperties, Object> valueColumn;

  @Override
  protected Class<?>[] getBindToClasses() {
    return new Class<?>[] { TreeTableView.class };
  }

  /**
   * Returns the items in the order of the cached depth-first walk, skipping properties whose item
   * is null.
   */
  @Override
  protected List<DataObject> getDataObjects(Context context) {
    List<DataObject> dataObjects = new ArrayList<>();
    TreeTableView<NameValueTreeItemProperties> treeTableView = context.getContainer(TreeTableView.class);
    for (NameValueTreeItemProperties properties : getCachedTreeItemProperties(treeTableView)) {
      if (properties.getItem() != null) {
        dataObjects.add(properties.getItem());
      }
    }
    return dataObjects;
  }

  @Override
  protected void scanRelated(Context context, BiConsumer<Object, List<? extends AbstractContextObject>> scanOp) {
    TreeTableView<NameValueTreeItemProperties> treeTableView = context.getContainer(TreeTableView.class);
    scanOp.accept(this, getCachedTreeItemProperties(treeTableView));
  }

  @Override
  protected void onInit(Context context) {
    // PENDING Handle these column properties using bindings.
    // Initialize columns, adding the name and value columns if they are missing.
    ObservableList<TreeTableColumn<NameValueTreeItemProperties, Object>> columns = context.getContainer(TreeTableView.class).getColumns();
    // Columns are reused by position. With none present, "Name" is added at index 0, the size
    // becomes 1, and "Value" is then added too; with one present, it becomes the name column and
    // only "Value" is appended.
    if (columns.size() > 0) {
      // PENDING Validation on cast
      nameColumn = columns.get(0);
    } else {
      nameColumn = new TreeTableColumn<>("Name");
      columns.add(nameColumn);
    }
    if (columns.size() > 1) {
      // PENDING Validation on cast
      valueColumn = columns.get(1);
    } else {
      valueColumn = new TreeTableColumn<>("Value");
      columns.add(valueColumn);
    }
  }

  @Override
  protected void onStart(Context context) {
    // Cell values are bindings over each item's name and observable, so the cells
    // follow changes to them.

    // Initialize columns' observables
    nameColumn.setCellValueFactory(features -> {
      NameValueTreeItemProperties value = features.getValue().getValue();
      // Tree items with no properties, such as a bare root, show a constant empty string.
      if (value != null) {
        // Here we explicitly turn the naming property into an observable with bindings
        return Bindings.createObjectBinding(() -> value.getName(), value.nameProperty());
      } else {
        return Bindings.createObjectBinding(() -> "");
      }
    });
    // Each column gets its own factory; the flag tells it whether to manage context menus (name
    // column) or change effects (value column).
    nameColumn.setCellFactory(new NameValueTreeCellFactory(context, true));

    valueColumn.setCellValueFactory(features -> {
      // Here, we explicitly turn the value property into an observable with binding, and then pull
      // on the observable to get the value
      NameValueTreeItemProperties value = features.getValue().getValue();
      DataObject item = value != null ? value.getItem() : null;
      ObservableValue<? extends Object> observable = item != null ? item.getObservable() : null;
      // Binding on the observable itself makes the cell refresh whenever the data object's value
      // changes.
      if (observable != null) {
        return Bindings.createObjectBinding(() -> observable.getValue(), observable);
      } else {
        return Bindings.createObjectBinding(() -> "");
      }
    });
    valueColumn.setCellFactory(new NameValueTreeCellFactory(context, false));

  }

  /*
   * Helpers
   */

  private List<NameValueTreeItemProperties> getCachedTreeItemProperties(TreeTableView<NameValueTreeItemProperties> treeTableView) {
    // The list is built on the first call and then reused, so it reflects the tree as it was at
    // that time.
    if (treeItemProperties == null) {
      treeItemProperties = new ArrayList<>();
      TreeItem<NameValueTreeItemProperties> root = treeTableView.getRoot();
      cacheTreeItemProperties(root);
    }
    return treeItemProperties;
  }

  /**
   * Pre-order walk: an item's own properties are added before those of its children.
   */
  private void cacheTreeItemProperties(TreeItem<NameValueTreeItemProperties> item) {
    NameValueTreeItemProperties properties = item.getValue();
    if (properties != null) {
      treeItemProperties.add(properties);
    }

    Iterator<TreeItem<NameValueTreeItemProperties>> itr = item.getChildren().iterator();
    while (itr.hasNext()) {
      TreeItem<NameValueTreeItemProperties> child = itr.next();
      cacheTreeItemProperties(child);
    }
  }

}
