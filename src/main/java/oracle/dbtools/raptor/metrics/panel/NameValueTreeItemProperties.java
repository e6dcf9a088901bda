package oracle.dbtools.raptor.metrics.panel;

import java.util.List;
import java.util.function.BiConsumer;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;

import oracle.dbtools.raptor.metrics.dataobject.AtomicDataObject;

/**
 * Properties of one row in a name/value tree table: display name, data item, actions and context
 * menu. Since "item" is the default property, an FXML child element sets it.
 */
@DefaultProperty("item")
@SuppressWarnings("unchecked")
public class NameValueTreeItemProperties extends AbstractContextObject {
  
  /*
   * Properties - non-fluent style
   */

  private final StringProperty nameProperty;
  private final ObjectProperty<AtomicDataObject> itemProperty;
  private final ObservableList<AbstractAction> actions;
  private final ObjectProperty<ContextMenu> contextMenuProperty;

  /*
   * Other state
   */

  private TreeItem<String> treeItem;

  /**
   * Creates a node properties instance with some early-bound properties.
   */
  public NameValueTreeItemProperties() {
    // Each property records this bean and its name, so listeners can tell which property fired.
    nameProperty = new SimpleStringProperty(this, "name");
    itemProperty = new SimpleObjectProperty<>(this, "item");
    // The actions list is final with no setter; callers change its contents only.
    actions = FXCollections.observableArrayList();
    contextMenuProperty = new SimpleObjectProperty<>(this, "contextMenu");
  }

  /*
   * Getters and setters (accessors)
   */

  /**
   * Gets property.
   * 
   * @return property
   */
  public String getName() {
    return nameProperty.get();
  }

  /**
   * Sets property.
   * 
   * @param name property
   */
  public void setName(String name) {
    nameProperty.set(name);
  }

  /**
   * Returns the property object for the name property.
   */
  public StringProperty nameProperty() {
    return nameProperty;
  }

  /**
   * Gets property.
   * 
   * @return property
   */
  public AtomicDataObject getItem() {
    return itemProperty.get();
  }

  /**
   * Sets property.
   * 
   * @param item property
   */
  public void setItem(AtomicDataObject item) {
    itemProperty.set(item);
  }

  /**
   * Returns the property object for the item property.
   */
  public ObjectProperty<AtomicDataObject> itemProperty() {
    return itemProperty;
  }

  /**
   * Gets property.
   * 
   * @return property
   */
  public ObservableList<AbstractAction> getActions() {
    return actions;
  }

  /**
   * Gets property.
   * 
   * @return property
   */
  public ContextMenu getContextMenu() {
    return contextMenuProperty.get();
  }

  /**
   * Sets property.
   * 
   * @param contextMenu property
   */
  public void setContextMenu(ContextMenu contextMenu) {
    contextMenuProperty.set(contextMenu);
  }

  /**
   * Returns the property object for the context menu property.
   */
  public ObjectProperty<ContextMenu> contextMenuProperty() {
    return contextMenuProperty;
  }

  /*
   * Context bindings
   */

  @Override
  protected Class<?>[] getBindToClasses() {
    // Rows bind to the tree table monitor with unbounded cardinality, since one monitor holds many
    // rows.
    return new Class<?>[] { NameValueTreeTableMonitor.class };
  }

  @Override
  protected Class<? extends AbstractContextObject> getBindAsClass() {
    return NameValueTreeItemProperties.class;
  }

  @Override
  protected int getBindCardinality() {
    return Integer.MAX_VALUE;
  }

  /*
   * Related beans
   */

  @Override
  protected void scanRelated(Context context, BiConsumer<Object, List<? extends AbstractContextObject>> scanOp) {
    // The row's actions are reported as its related objects, so a scan of the row reaches them.
    scanOp.accept(this, actions);
  }

  /*
   * Helper infrastructure
   */

  /* package*/ TreeItem<String> getTreeItem() {
    return treeItem;
  }

}
