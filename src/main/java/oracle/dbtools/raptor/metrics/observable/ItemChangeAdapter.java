/*
 * Bridges DX item events for a single item id onto JavaFX state. Changed update events are handed
 * to the subclass's onChange, and connect or disconnect events set the connected property. Each of
 * these runs through Platform.runLater, so the work happens on the JavaFX application thread. The
 * available flag is set only through setAvailable and is reset to false by unregisterListener.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.listener.DXBindEvent;
import oracle.dbtools.raptor.metrics.listener.DXConnectionEvent;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXItemUpdateEvent;

abstract class ItemChangeAdapter<T>
   implements DXItemListener<T>
{
   private final SimpleBooleanProperty connected = new SimpleBooleanProperty();
   private final SimpleBooleanProperty available = new SimpleBooleanProperty();


   /**
    * Null while unregistered; a second registerListener call while it is set is only logged at
    * SEVERE and otherwise ignored.
    */
   private URI registeredItemId;

   void registerListener(URI id, DXListenerList list)
   {
      if(registeredItemId == null)
      {
         registeredItemId = id;
         list.addItemListener(registeredItemId, getItemClass(), this);
      }
      else
         Logger.getLogger(getClass().getName()).
            log(Level.SEVERE, "listener already registered");
   }


   /**
    * Afterwards connected and available read false, and a new registerListener call is accepted.
    */
   void unregisterListener(DXListenerList list)
   {
      if(registeredItemId != null)
      {
         list.addItemListener(registeredItemId, getItemClass(), this);
         connected.set(false);
         available.set(false);
         registeredItemId = null;
      }
      else
         Logger.getLogger(getClass().getName()).
            log(Level.SEVERE, "listener not registered");
   }


   BooleanExpression getConnected()
   {
      return connected;
   }


   BooleanExpression getAvailable()
   {
      return available;
   }

   abstract Class<T> getItemClass();


   abstract void onChange(long tStamp, T data);


   boolean isAvailable()
   {
      return available.get();
   }


   void setAvailable()
   {
      available.set(true);
   }

   /**
    * Events whose isChanged is false are dropped. The timestamp and value are read inside the
    * runLater task, and RuntimeExceptions from onChange are logged rather than thrown out on the
    * JavaFX thread.
    */
   @Override public void onUpdate(DXItemUpdateEvent<T> event)
   {
      if(event.isChanged())
         Platform.runLater(() -> {
            try
            {
               onChange(event.getTStamp(), event.getValue());
            }
            catch(RuntimeException exc)
            {
               Logger.getLogger(getClass().getName()).
                  log(Level.SEVERE, "error thrown by metrics event handler", exc);
            }
         });
   }


   @Override public void onConnect(DXConnectionEvent event)
   {
      Platform.runLater(() -> connected.set(true));
   }


   @Override public void onDisconnect(DXConnectionEvent event)
   {
      Platform.runLater(() -> connected.set(false));
   }


   /**
    * Bind and unbind events need no action here, while bind errors are logged together with the
    * item id.
    */
   @Override public void onBind(DXBindEvent e)
   {
   }


   @Override public void onBindError(DXError error)
   {
      Logger.getLogger(getClass().getName()).
         log(Level.SEVERE, "error binding '" + error.getId() + "'", error.getException());
   }


   @Override public void onUnbind(DXBindEvent e)
   {
   }
}
