package oracle.dbtools.raptor.metrics.panel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.cell.TextFieldTreeTableCell;
import javafx.scene.effect.MotionBlur;
import javafx.util.Callback;
import javafx.util.Duration;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;

/**
 * Builds cells for either the name or the value column; value cells can flash when the value shown
 * in the same row changes.
 */
class NameValueTreeCellFactory extends AbstractContextObject implements Callback<TreeTableColumn<NameValueTreeItemProperties, Object>, TreeTableCell<NameValueTreeItemProperties, Object>> {

  private final boolean nameColumn;

  private final Context context;

  /**
   * Stays null unless a granular change indicator is found, in which case no change effect is ever
   * played.
   */
  private Map<TreeTableCell<NameValueTreeItemProperties, Object>, ChangeEffect> changeMap;

  private boolean changeMapInitialized = false;

  NameValueTreeCellFactory(Context context, boolean nameColumn) {
    this.context = context;
    this.nameColumn = nameColumn;
  }

  @Override
  public TreeTableCell<NameValueTreeItemProperties, Object> call(TreeTableColumn<NameValueTreeItemProperties, Object> param) {
    // Each cell gets its own handle, recording the row and value seen at its last update.
    CellHandle cellHandle = new CellHandle();

    TreeTableCell<NameValueTreeItemProperties, Object> cell = new TextFieldTreeTableCell<NameValueTreeItemProperties, Object>() {
      @Override
      public void updateItem(Object item, boolean empty) {
        // Runs before super.updateItem, so the handle still holds the previous update while
        // getIndex gives the row being shown.
        beforeCellUpdate(cellHandle, this, empty);
        super.updateItem(item, empty);
      }
    };

    // Initialize on scene set-on (PENDING could use binding)
    cell.sceneProperty().addListener(new ChangeListener<Scene>() {
      @Override
      public void changed(ObservableValue<? extends Scene> observable, Scene oldValue, Scene newValue) {
        // The listener removes itself so the lookup runs only on the first scene change.
        cell.sceneProperty().removeListener(this);
        ensureChangeMapInitialized(cell);
      }
    });

    return cell;
  }

  protected void beforeCellUpdate(CellHandle cellHandle, TreeTableCell<NameValueTreeItemProperties, Object> cell, boolean empty) {
    // Don't allow changes for empty cells, although they should be hidden anyway by
    // virtue of the cell being recycled or re-created (the latter of which might not
    // be the case in the future)
    if (!empty) {
      int index = cell.getIndex();
      TreeItem<NameValueTreeItemProperties> treeItem = cell.getTreeTableView().getTreeItem(index);
      NameValueTreeItemProperties value = treeItem.getValue();

      // On the name column, update the context menu; on the value column, play a
      // change effect when the observed value differs from the previous one
      if (nameColumn) {
        // PENDING update binding
        ContextMenu contextMenu = value != null ? value.getContextMenu() : null;
        cell.setContextMenu(contextMenu);
      } else {
        Object observableValue = null;

        // Detect a change by comparing the current row value against the one recorded
        // for the same row on the previous update
        if (changeMap != null && (index == cellHandle.indexNo) && (value != null)) {
          DataObject item = value.getItem();
          if (item != null) {
            // PENDING this and logic and stuff really belongs in the DataObject class
            ObservableValue<? extends Object> observable = item.getObservable();
            if (observable != null) {
              observableValue = observable.getValue();
              // Compared with equals, so a new but equal value object plays no effect.
              if (!Objects.equals(observableValue, cellHandle.value)) {
                ChangeEffect changeEffect = changeMap.get(cell);
                if (changeEffect != null) {
                  // An effect still running on this cell is stopped and replaced, so a cell
                  // carries at most one effect.
                  changeEffect.cancel(cell);
                }
                changeEffect = new ChangeEffect(cell);
                changeMap.put(cell, changeEffect);
              }
            }
          }
        }
        // Stored even without a change map, and set to null when the row has no item or
        // observable.
        cellHandle.value = observableValue;
      }
      cellHandle.indexNo = index;
    }
  }

  @Override
  protected Class<?>[] getBindToClasses() {
    return new Class<?>[] { TreeTableColumn.class };
  }

  @Override
  protected Class<? extends AbstractContextObject> getBindAsClass() {
    return NameValueTreeCellFactory.class;
  }

  @Override
  protected int getBindCardinality() {
    return 1;
  }

  private void ensureChangeMapInitialized(TreeTableCell<NameValueTreeItemProperties, Object> cell) {
    // Done once per factory, from the first cell placed in a scene: the first ancestor with the
    // monitor facet is also checked for the change indicator. With no such ancestor the map stays
    // null and later cells do not retry.
    if (!changeMapInitialized) {
      NameValueTreeTableMonitor monitor = null;
      Parent parent = cell.getParent();
      while (parent != null) {
        if (monitor == null) {
          monitor = context.getFacet(NameValueTreeTableMonitor.class, parent.getProperties());
          if (monitor == null) {
            parent = parent.getParent();
          } else {
            // A change map is only kept when the change indicator asks for granular changes
            ChangeIndicator changeIndicator = context.getFacet(ChangeIndicator.class, parent.getProperties());
            if (changeIndicator != null && changeIndicator.isGranular()) {
              changeMap = new HashMap<>();
            }
            break;
          }
        }
      }
      changeMapInitialized = true;
    }
  }

  protected class CellHandle {

    private Object value;

    private int indexNo = -1;

    protected CellHandle() {
    }

  }

  private class ChangeEffect {

    private final FadeTransition fadeTransition;

    private ChangeEffect(TreeTableCell<NameValueTreeItemProperties, Object> cell) {
      // PENDING parameterize this
      fadeTransition = new FadeTransition(Duration.seconds(0.25), cell);
      fadeTransition.setFromValue(1.0);
      fadeTransition.setToValue(0.9);
      fadeTransition.setCycleCount(2);
      fadeTransition.setAutoReverse(true);
      fadeTransition.setOnFinished(e -> {
        cancel(cell);
      });
      cell.setEffect(new MotionBlur(0, 10));
      fadeTransition.play();
    }

    /**
     * Also run on finish: clears the blur and drops the cell's map entry.
     */
    private void cancel(TreeTableCell<NameValueTreeItemProperties, Object> cell) {
      if (fadeTransition.getStatus() == Animation.Status.RUNNING) {
        fadeTransition.stop();
      }
      cell.setEffect(null);
      changeMap.remove(cell);
    }

  }

}
