package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.metrics.listener.DXActivityListener;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;

/**
 * The list of listeners and their associated target paths. Instances of this class 
 * are used to add and remove listeners in the engine.
 * 
 * @see DXService#registerListeners(DXListenerList)
 * @see DXService#unregisterListeners(DXListenerList)
 */
public class DXListenerList {
  
  /**
   * Entries keep insertion order and may repeat. Nothing here checks whether a listener was
   * already added.
   */
  private final List<ListenerEntry> listenerEntries;

  {
    listenerEntries = new ArrayList<>();
  }
  
  /**
   * Adds the specified item listener to the listener list.
   * 
   * @param path A URI corresponding to the path of the target object.
   * @param listenerType the class of the listener.
   * @param listener the listener.
   * @param <T>      the type of the listener.
   */
  public <T> void addItemListener(URI path, Class<T> listenerType, DXItemListener<T> listener) {
    
    // Entries are created by the engine singleton at the moment they are added, so the engine must
    // be available before a list is filled.
    add(Engine.getInstance().createItemListenerEntry(path, listenerType, listener));
  }
  
  /**
   * Adds the specified activity listener to the listener list.
   * <p>
   * When added, the listener will immediately receive an activity event 
   * that will create the source-job-item structure that has been loaded
   * by the engine.
   * 
   * @param activityListener The activity listener.
   */
  public void addActivityListener(DXActivityListener activityListener) {
    
    add(Engine.getInstance().createActivityListenerEntry(activityListener));
  }
  
  /**
   * Returns <code>true</code> if this listener list is empty.
   * 
   * @return <code>true</code> if empty
   * @see #getListenerCount()
   */
  public boolean isEmpty() {
    
    return listenerEntries.isEmpty();
  }
  
  /**
   * Returns the number of listeners in this list.
   * 
   * @return the number of listeners
   */
  public int getListenerCount() {
    
    return listenerEntries.size();
  }
  
  /**
   * Returns the live list rather than a copy. DXService hands it to the register and unregister
   * commands.
   */
  List<ListenerEntry> getListenerEntries() {
    
    return listenerEntries;
  }
  
  /**
   * Every addition goes through this method, so the list keeps call order.
   */
  private void add(ListenerEntry listenerEntry) {
    
    listenerEntries.add(listenerEntry);
  }
}
