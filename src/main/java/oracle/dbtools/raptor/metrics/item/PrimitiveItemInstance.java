/*
 * Holds the latest value of a single-valued metric item and reports when it changes. The engine
 * calls update with a DataMap, and the column found under the item type's mapTo path is read. Its
 * first element is converted through the item type, and markChanged is called only when the result
 * differs from the stored value.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.engine.DataMap;
import oracle.dbtools.raptor.metrics.engine.ItemInstance;
import oracle.dbtools.raptor.metrics.engine.ValueConverter;

/**
 * Implementation of metrics for primitive properties.
 * @param <T> one of the {@code Comparable} implementations supported by metrics
 */
abstract class PrimitiveItemInstance<T extends Comparable>
   extends ItemInstance
{
   /**
    * Sentinel held in value until the first update that finds a column; because it is non-null, a
    * first update whose conversion yields null still counts as a change.
    */
   private static final Comparable initValue =
      new Comparable()
      {
         @Override public int compareTo(Object o)
         {
            return -1;
         }
      };


   @SuppressWarnings("unchecked") // cast allowed due to erasure
   private T          value = (T) initValue;


   PrimitiveItemInstance(URI id)
   {
      super(id);
   }

   @Override public abstract PrimitiveItemType<T> getItemType();


   @Override protected T getChangeObject()
   {
      return value;
   }


   @Override protected void update(ValueConverter converter, DataMap map)
   {
      List path = getItemType().getMapTo();
      List columnValue = map.getColumnValue(path);
      // Only element 0 of the column list is used; a null or empty list goes to the warning below
      // and leaves both value and the change state untouched.
      if(columnValue != null && columnValue.size() > 0)
      {
         // Stays null if conversion throws, so a failed conversion clears the stored value and
         // counts as a change unless the value was already null.
         T newValue = null;
         try
         {
            newValue = getValue(converter, columnValue.get(0));
         }
         catch(Exception exc)
         {
            getLogger().log(Level.WARNING, "Unable to convert '" + path +
               " from type '" + columnValue.get(0).getClass().getName() +
               "' to type '" + getItemType().getChangeClass().getName() + "'", exc);

         }

         boolean changed;
         if(newValue != null)
            changed = !newValue.equals(this.value);
         else
            changed = this.value != null;

         this.value = newValue;

         if(changed)
            markChanged();
      }
      else
         getLogger().log(Level.WARNING, "Zero length array received for column ''{0}''", path);
   }


   /**
    * Overridable conversion hook; by default it delegates to the item type's rawToGeneric, and
    * update catches whatever that throws.
    */
   protected T getValue(ValueConverter converter, Object arrayValue)
   {
      return getItemType().rawToGeneric(converter, arrayValue);
   }

}
