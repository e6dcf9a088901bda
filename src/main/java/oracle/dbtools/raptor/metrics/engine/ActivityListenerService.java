/*
 * Gathers changes to engine objects and delivers them to activity listeners as batched events,
 * each run as a Notification on the context's execution service. The first change after a delivery
 * queues one notification; later changes only update the shared map of change types and the
 * ordered list until that notification runs, builds one change object per object in order, clears
 * both collections and sends a single event to every listener. A new listener gets a bind call and
 * then a snapshot of all source, job and item types and instances as additions. setContext must be
 * called before listeners are added or removed.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.DXActivityEvent;
import oracle.dbtools.raptor.metrics.listener.DXActivityListener;
import oracle.dbtools.raptor.metrics.listener.DXBindEvent;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

class ActivityListenerService {
  
  private final Set<DXActivityListener> activityListeners;
  private final Map<AbstractEngineObject, ChangeType> changedObjects;
  private final List<AbstractEngineObject> orderedChangedObjects;
  private Context context;
  
  {
    activityListeners = new HashSet<>();
    changedObjects = new HashMap<>();
    orderedChangedObjects = new ArrayList<>();
  }
  
  void setContext(Context context) {
    this.context = context;
  }

  /**
   * Records a change to the engine object; the collected changes are sent
   * to the activity listeners in a single notification.
   */
  void addEngineObjectChange(final AbstractEngineObject engineObject, final ChangeType changeType) {
    
    // With no listeners nothing is recorded, so changes made before the first listener arrives are
    // never sent; that listener gets a snapshot instead.
    if (activityListeners.isEmpty()) return;
    
    // An empty map means no batch is pending, so only one notification is queued per batch.
    if (changedObjects.isEmpty()) {
      
      context.getExecutionService().addNotification(new Notification() {
        @Override
        void execute() {
          List<EngineObjectChange> changes = new ArrayList<>();
          for (AbstractEngineObject engineObject : orderedChangedObjects) {
            changes.add(engineObject.createChangeObject(changedObjects.get(engineObject), createPropertyValues(engineObject)));
          }

          // Clearing here makes the next change start a new batch.
          changedObjects.clear();
          orderedChangedObjects.clear();

          DXActivityEvent activityEvent = new DXActivityEvent(changes);
          for (DXActivityListener activityListener : activityListeners) {
            activityListener.onUpdate(activityEvent);
          }
        }
      });
    }
    
    if (changeType == ChangeType.UPDATE) {
      // An update never replaces a change already recorded, so an object added and then updated is
      // reported once, as an addition, at its first position.
      if (changedObjects.get(engineObject) == null) {
        changedObjects.put(engineObject, changeType);
        orderedChangedObjects.add(engineObject);
      }
    } else {
      // Any other change type overwrites the recorded one, and the object is moved to the end of
      // the order.
      changedObjects.put(engineObject, changeType);
      if (changedObjects.get(engineObject) != null) {
        orderedChangedObjects.remove(engineObject);
      }
      orderedChangedObjects.add(engineObject);
    }
  }
  
  /**
   * Adds the listener and sends it the current structure of types and instances.
   */
  void addActivityListener(final DXActivityListener activityListener) {
    
    activityListeners.add(activityListener);
    context.getExecutionService().addNotification(new Notification() {
      @Override
      void execute() {
        
        // The listener is bound before it receives the snapshot; other listeners get no event from
        // this call.
        activityListener.onBind(new DXBindEvent(null));
        
        ObjectManager objectManager = context.getObjectManager();
        List<EngineObjectChange> changes = new ArrayList<>();
        
        // Add a change for every registered source type

        for (SourceType sourceType : objectManager.getSourceTypes()) {
          changes.add(sourceType.createChangeObject(ChangeType.ADD, createPropertyValues(sourceType)));
          for (JobType jobType : sourceType.jobTypeMap().values()) {
            changes.add(jobType.createChangeObject(ChangeType.ADD, createPropertyValues(jobType)));
            for (ItemType itemType : jobType.itemTypeMap().values()) {
              changes.add(itemType.createChangeObject(ChangeType.ADD, createPropertyValues(itemType)));
            }
          }
        }

        // Add a change for every active source instance

        for (SourceInstance sourceInstance : objectManager.getSources()) {
          changes.add(sourceInstance.createChangeObject(ChangeType.ADD, createPropertyValues(sourceInstance)));
          // Only the jobs that getFaultedJobs returns are included, with their items gathered from
          // every partition.
          for (JobInstance jobInstance : sourceInstance.getFaultedJobs()) {
            changes.add(jobInstance.createChangeObject(ChangeType.ADD, createPropertyValues(jobInstance)));
            for (JobPartition jobPartition : jobInstance.getPartitions()) {
              for (ItemInstance itemInstance : jobPartition.getItems()) {
                changes.add(itemInstance.createChangeObject(ChangeType.ADD, createPropertyValues(itemInstance)));
              }
            }
          }
        }

        // Create an activity event and broadcast it to the new activity listener

        DXActivityEvent activityEvent = new DXActivityEvent(changes);
        activityListener.onUpdate(activityEvent);  
      }
    });
  }
  
  void removeActivityListener(final DXActivityListener activityListener) {
    
    if (activityListeners.remove(activityListener)) {
      context.getExecutionService().addNotification(new Notification() {
        @Override
        void execute() {
          activityListener.onUnbind(new DXBindEvent(null));
        }
      });
    } else {
      // Removing an unknown listener queues nothing and only logs.
      context.getLogger().log(Level.SEVERE, "Listener cannot be removed because it has not been added: {0}", activityListener);
    }
  }
  
  private List<PropertyValue<?>> createPropertyValues(AbstractEngineObject engineObject) {
    List<PropertyValue<?>> propertyValues = new ArrayList<>();
    // One value per property, in the order getProperties returns them; an object with no
    // properties yields an empty list.
    for (EngineObjectProperty property : engineObject.getProperties()) {
      propertyValues.add(property.createPropertyValue());
    }
    return propertyValues;
  }
}
