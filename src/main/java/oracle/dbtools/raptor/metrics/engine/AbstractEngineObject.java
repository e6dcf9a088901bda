package oracle.dbtools.raptor.metrics.engine;

import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

/**
 * The base class for all type objects. This class is not intended for direct use in your engine definitions.
 */
public abstract class AbstractEngineObject {

  /**
   * Returns the path for this engine object.
   * 
   * @return the path
   */
  public abstract String getPath();
  
  /**
   * Returns all of the properties for this engine object.
   * 
   * @return the list of properties
   */
  public List<? extends EngineObjectProperty<?>> getProperties() {
    // The shared empty list is immutable, so an object with properties must override this method
    // rather than add to the list.
    return Collections.EMPTY_LIST;
  }
  
  /**
   * Returns the property with the specified value type and name for this 
   * engine object, or <code>null</code> if no such property exists.
   * 
   * @param valueType the class of values for the property
   * @param name the name of the property
   * @return the property
   */
  public <T> EngineObjectProperty<T> getProperty(Class<T> valueType, String name) {
    // A base object has no properties, so every lookup returns null until a subclass overrides
    // this method.
    return null;
  }
  
  /**
   * Creates the change object that describes a change of the given type to this engine object.
   */
  protected abstract EngineObjectChange createChangeObject(ChangeType changeType, List<PropertyValue<?>> propertyValues);
}
