/*
 * Holds a job's editable settings as JavaFX properties and its item definitions as an observable
 * list, then turns them into a job type object. When the engine builds the type,
 * initializeTypeObject runs the inherited setup first, copies the disabled flag and minimum
 * interval as hard defaults, has each item build its item type with the job type as parent, and
 * loads the transformer class through the given class loader. Because of the default property,
 * child elements placed inside a job in FXML go into items.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The base class for all job objects. This class is not intended for direct use in your engine definitions.
 */
@DefaultProperty("items")
public abstract class AbstractJob<J extends JobType, S extends SourceType, O extends OperationType> 
        extends AbstractRunnable<J, S, J, O> {

  private final BooleanProperty disabledProperty;
  private final DoubleProperty minimumIntervalProperty;
  private final StringProperty transformerClassProperty;
  private final ObservableList<AbstractItem> items;
  
  {
    disabledProperty = new SimpleBooleanProperty();
    // The minimum interval starts at -1 until a definition sets it, and that value is passed on as
    // the hard default.
    minimumIntervalProperty = new SimpleDoubleProperty(-1);
    transformerClassProperty = new SimpleStringProperty();
    items = FXCollections.observableArrayList();
  }
  
  public boolean isDisabled() {
    return disabledProperty.get();
  }
  
  public void setDisabled(boolean disabled) {
    disabledProperty.set(disabled);
  }
  
  public BooleanProperty disabledProperty() {
    return disabledProperty;
  }
  
  public double getMinimumInterval() {
    return minimumIntervalProperty.get();
  }
  
  public void setMinimumInterval(double minimumInterval) {
    minimumIntervalProperty.set(minimumInterval);
  }
  
  public DoubleProperty minimumIntervalProperty() {
    return minimumIntervalProperty;
  }
  
  public String getTransformerClass() {
    return transformerClassProperty.get();
  }
  
  public void setTransformerClass(String transformerClass) {
    transformerClassProperty.set(transformerClass);
  }
  
  public StringProperty transformerClassProperty() {
    return transformerClassProperty;
  }  

  public ObservableList<AbstractItem> getItems() {
    return items;
  }

  @Override
  protected void initializeTypeObject(ClassLoader loader, J typeObject) {
    
    super.initializeTypeObject(loader, typeObject);
    typeObject.setHardDefaultDisabled(isDisabled());
    typeObject.setHardDefaultMinimumInterval(getMinimumInterval());
    typeObject.setItemTypes(createItemTypes(loader, typeObject));
    typeObject.setTransformerClass(createTransformer(loader));
  }
    
  private List<ItemType> createItemTypes(ClassLoader loader, J jobType) {
  
    List<ItemType> itemTypes = new ArrayList<>();
    // One item type per item, in the order of the items list.
    for (AbstractItem item : items) {
      itemTypes.add(item.createTypeObject(loader, jobType));
    }
    
    return itemTypes;
  }
  
  private DataTransformer createTransformer(ClassLoader loader) {
    
    DataTransformer transformer = null;
    String transformerClass = getTransformerClass();
    // A null or empty class name means no transformer, and null is stored on the type.
    if (transformerClass != null && !transformerClass.isEmpty()) {
      try {
        // The class needs a public no-argument constructor; a class that is not a DataTransformer
        // fails the cast with a ClassCastException, which the RuntimeException branch catches.
        transformer = (DataTransformer) loader.loadClass(transformerClass).newInstance();
      } catch (RuntimeException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
        // A load failure is only logged, so the type is still built, with a null transformer.
        Logger.getLogger(getClass().getName()).log(Level.WARNING, "unable to instantiate transformer of class '" + transformerClass + "'", e);
      }
    }
    
    return transformer;
  }  
}
