package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;

import oracle.dbtools.raptor.metrics.listener.DXAccessCallback;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;
import oracle.dbtools.raptor.support.MetaURLReference;

/**
 * A static class that contains access methods for using the DX service.
 */
public class DXService {
  
  /**
   * Holds only static methods and is never instantiated.
   */
  private DXService() {
  }
  
  /**
   * Queues a request for the source keep-alive operation at the source 
   * with the specified path.
   * 
   * @param sourcePath The path of the source.
   * @param callback the operation callback.
   */
  public static void requestSourceKeepAlive(URI sourcePath, 
          DXOperationCallback callback) {
    
    // Each method here only enqueues a command. Its outcome arrives later through the callback,
    // never as a return value.
    final Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createRequestSourceKeepAliveCommand(sourcePath, callback));
  }
    
  /**
   * Queues a request to execute the job with the specified path.
   * 
   * @param sourcePath The path of the job.
   * @param callback the operation callback.
   */
  public static void requestJobRun(URI sourcePath, 
          DXOperationCallback callback) {
    
    // Despite its name, sourcePath here is the path of the job to run.
    final Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createRequestJobRunCommand(sourcePath, callback));
  }

  /**
   * Queues a request to use the specified merge set.
   * 
   * @param mergeSet the merge set reference.
   * @param callback the operation callback.
   */
  public static void useMergeSet(MetaURLReference mergeSet,
          DXOperationCallback callback) {
    
    final Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createUseMergeSetCommand(mergeSet, callback));
  }

  /**
   * Queues a request to release the specified merge set.
   * 
   * @param mergeSet the merge set reference.
   * @param callback the operation callback.
   */
  public static void releaseMergeSet(MetaURLReference mergeSet, 
          DXOperationCallback callback) {
    
    final Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createReleaseMergeSetCommand(mergeSet, callback));
  }
  
  /**
   * Queues a request to retrieve the property with the specified path and value type.
   * 
   * @param path         A URI corresponding to the path of a property.
   * @param valueType    the value type for this property.
   * @param name         the name of the property.
   * @param callback     the access callback.
   * @param <T>          the value type for this property.
   */
  public static <T> void getProperty(URI path, Class<T> valueType, String name, 
          DXAccessCallback callback) {
    
    // The value is delivered through the access callback. The path, valueType and name select the
    // property.
    final Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createGetPropertyCommand(path, valueType, name, callback));
  }
  
  /**
   * Queues a request to set the property with the specified path and value type. 
   * 
   * @param path         A URI corresponding to the path of a property.
   * @param valueType    the value type for this property.
   * @param name         the name of the property.
   * @param value        the new value for this property.
   * @param callback     the operation callback.
   * @param <T>          the value type.
   */
  public static <T> void setProperty(URI path, Class<T> valueType, String name, T value, 
          DXOperationCallback callback) {
    
    final Engine engine = Engine.getInstance();
    // T ties value to valueType at compile time.
    engine.enqueueCommand(engine.createSetPropertyCommand(path, valueType, name, value, callback));
  }
  
  /**
   * Queues a request to reset the property with the specified path to the property default.
   * 
   * @param path         A URI corresponding to the path of a property.
   * @param valueType    the value type for this property.
   * @param name         the name of the property.
   * @param callback     the operation callback.
   */
  public static <T> void useDefaultProperty(URI path, Class<T> valueType, String name, 
          DXOperationCallback callback) {
    
    final Engine engine = Engine.getInstance();
    // Clears the set value so the property falls back to its default.
    engine.enqueueCommand(engine.createUseDefaultPropertyCommand(path, valueType, name, callback));
  }
  
  /**
   * Queues a request to invoke the operation.
   * 
   * @param path         A URI corresponding to the path of an operation object.
   * @param callback     the operation callback.
   */
  public static void invokeOperation(URI path, DXOperationCallback callback) {
    
    final Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createInvokeOperationCommand(path, callback));  
  } 
  
  /**
   * Queues a request to add the listeners in the list to the engine.
   * Nothing is queued if the list is empty.
   * 
   * @param listenerList the listeners to add.
   */
  public static void registerListeners(DXListenerList listenerList) {
    
    // An empty list queues no command, so no engine work and no callback follow.
    if (listenerList.getListenerCount() > 0) {
      final Engine engine = Engine.getInstance();
      engine.enqueueCommand(engine.createRegisterListenersCommand(listenerList.getListenerEntries()));
    }
  }
  
  /**
   * Queues a request to remove the listeners in the list from the engine.
   * Nothing is queued if the list is empty.
   * 
   * @param listenerList the listeners to remove.
   */
  public static void unregisterListeners(DXListenerList listenerList) {
    
    if (listenerList.getListenerCount() > 0) {
      final Engine engine = Engine.getInstance();
      engine.enqueueCommand(engine.createUnregisterListenersCommand(listenerList.getListenerEntries()));
    }
  }
  
  /**
   * Queues a request to turn engine diagnostics on or off.
   */
  public static void diagnostics(final boolean enabled) {
    final Engine engine = Engine.getInstance();
    // Diagnostics change when the engine runs the queued command, not when this method returns.
    engine.enqueueCommand(engine.createDiagnosticsCommand(enabled));
  }
}
