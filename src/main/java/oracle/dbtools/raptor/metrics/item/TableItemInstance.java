/*
 * Tracks the rows of a table-valued metric item and works out what changed between updates. Each
 * update reads the table DataMap under the item type's mapTo path and builds a TableKey per row
 * from the key columns. It then diffs those rows against the previous snapshot in rowMap,
 * collecting added, changed and removed rows into a DXTableChanges. getIncrementalChangeObject
 * returns that diff, while getChangeObject presents the whole snapshot as added rows; a cell that
 * fails conversion is stored as null.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.engine.DataMap;
import oracle.dbtools.raptor.metrics.engine.ItemInstance;
import oracle.dbtools.raptor.metrics.engine.ValueConverter;
import oracle.dbtools.raptor.metrics.listener.DXTableChanges;
import oracle.dbtools.raptor.metrics.listener.DXTableChanges.Key;
import oracle.dbtools.raptor.metrics.listener.DXTableChanges.Row;

class TableItemInstance
   extends ItemInstance
{
   private final TableItemType itemType;
   /**
    * Last accepted snapshot keyed by row key; null until the first update that finds table data,
    * then replaced wholesale by each such update.
    */
   private Map<Key, Row>       rowMap;
   /**
    * Diff produced by the most recent update that found table data; null when that update saw no
    * difference.
    */
   private DXTableChanges      tableChanges;


   /**
    * Row identity built from key cells only; equality and hashing use the cell map, so two keys
    * are equal when every key cell name and converted value match.
    */
   static class TableKey
      implements Key
   {
      private final TableItemType itemType;
      private final Map<String, Object>         cellMap;


      TableKey(TableItemType itemType, Map<String, Object> cellMap)
      {
         this.itemType = itemType;
         this.cellMap = cellMap;
      }

      @Override public List<String> getKeyCellNames()
      {
         return itemType.getKeyNames();
      }

      /**
       * Returns null when the cell is absent or its value is not an instance of type, logging only
       * the mismatch; asking for Object.class matches any non-null value.
       */
      @SuppressWarnings("unchecked")
      @Override public <T> T getCellValue(String cellName, Class<T> type)
      {
         Object cellValue = cellMap.get(cellName);
         if(cellValue != null)
         {
            if(type.isAssignableFrom(cellValue.getClass()))
               return (T) cellValue;

            Logger.getLogger(TableItemInstance.class.getName()).
               log(Level.WARNING,
                  "Type mismatch for cell ''{0}}'': required ''{1}'', found ''{2}''",
                  new Object[] { cellName, type.getName(), cellValue.getClass().getName() });
         }

         return null;
      }

      @Override public boolean equals(Object obj)
      {
         if(!(obj instanceof TableKey))
            return false;

         TableKey o = (TableKey) obj;
         return o.cellMap.equals(this.cellMap);
      }

      /**
       * Always the constant 77 plus the cell map's hash, which stays consistent with equals
       * because both depend only on cellMap.
       */
      @Override public int hashCode()
      {
         final int prime = 7;
         int result = 11;
         return prime * result + Objects.hashCode(this.cellMap);
      }

      /**
       * Orders by key cells in the item type's key order, with nulls first. For example, keys (1,
       * "a") and (1, "b") tie on the first cell, then "a".compareTo("b") is negative, so this
       * returns a negative number. A cell that is not Comparable reads as null through
       * getCellValue.
       */
      @Override public int compareTo(Key o)
      {
         for(String cellName : itemType.getKeyNames())
         {
            Comparable thisCell = getCellValue(cellName, Comparable.class);
            Comparable otherCell = o.getCellValue(cellName, Comparable.class);
            if(thisCell == null)
            {
               if(otherCell == null)
                  continue;
               else
                  return -1;
            }
            else if(otherCell == null)
               return 1;

            int comp = thisCell.compareTo(otherCell);
            if(comp != 0)
               return comp;
         }
         return 0;
      }
   }

   /**
    * Holds the key plus every table value cell of one row as converted at creation; its cells are
    * never modified afterwards, so a changed row is replaced by a new TableRow.
    */
   static class TableRow
      implements Row
   {
      private final TableKey rowKey;
      private final Map<String, Object>         cellMap;

      TableRow(TableKey rowKey, Map<String, Object> cellMap)
      {
         this.rowKey = rowKey;
         this.cellMap = cellMap;
      }

      @Override public TableKey getRowKey()
      {
         return rowKey;
      }

      @Override public Set<String> getCellNames()
      {
         return cellMap.keySet();
      }

      @SuppressWarnings("unchecked")
      @Override public <T> T getCellValue(String cellName, Class<T> type)
      {
         Object cellValue = cellMap.get(cellName);
         if(cellValue != null)
         {
            if(type.isAssignableFrom(cellValue.getClass()))
               return (T) cellValue;

            Logger.getLogger(TableItemInstance.class.getName()).
               log(Level.WARNING,
                  "Type mismatch for cell ''{0}}'': required ''{1}'', found ''{2}''",
                  new Object[] { cellName, type.getName(), cellValue.getClass().getName() });
         }

         return null;
      }
   }


   TableItemInstance(TableItemType itemType, URI id)
   {
      super(id);
      this.itemType = itemType;
   }

   @Override public TableItemType getItemType()
   {
      return itemType;
   }


   /**
    * Full-state view: every stored row is reported as added, with empty changed and removed lists.
    * Before the first update with data all three lists are empty, and the added list is always a
    * fresh list rather than a view of rowMap.
    */
   @Override protected DXTableChanges getChangeObject()
   {
      List<Row> addedRows = rowMap != null  ? new ArrayList(rowMap.values()) : new ArrayList<>();
      List<Row> changedRows = Collections.emptyList();
      List<Key> removedRowKeys = Collections.emptyList();
      return new DXTableChanges(addedRows, changedRows, removedRowKeys);
   }


   /**
    * Null before any update with data and after an update that found no differences; otherwise the
    * diff from the last such update.
    */
   @Override protected DXTableChanges getIncrementalChangeObject()
   {
      return tableChanges;
   }


   @Override protected void update(ValueConverter converter, DataMap map)
   {
      boolean changed;
      DataMap tableData = map.getDataMap(getItemType().getMapTo());
      // Without table data, the snapshot and the last diff are kept as they were and no change is
      // marked.
      if(tableData != null)
      {
          // The first update with data always reports a change, even for an empty table, so
          // listeners receive an initial state.
          if(rowMap == null)
          {
              // create an empty map
              rowMap = Collections.emptyMap();
              changed = true;
          }
          else
              changed = false;

          Map<Key, Row> oldMap = rowMap;

          Map<Key, Row> newMap = new HashMap<>();

          List<DXTableChanges.Row> addedRows = new ArrayList<>();
          List<DXTableChanges.Row> changedRows = new ArrayList<>();
          List<DXTableChanges.Key> removedRowKeys = new ArrayList<>();

          // Keys come out in source row order, so the index rowNum below addresses the same row in
          // every column list.
          List<TableKey> newRowKeys = getRowKeys(converter, tableData);

          int rowNum = 0;
          for(TableKey rowKey : newRowKeys)
          {
            // check for new or changed rows
             Row row = oldMap.get(rowKey);
             if(row == null)
             {
                // A new row
                TableRow tableRow = createNewRow(converter, rowKey, tableData, rowNum);
                addedRows.add(tableRow);
                newMap.put(rowKey, tableRow);
                changed = true;
            }
            else
             {
                boolean rowChanged = false;
                // Compares every table value cell, converted the same way createNewRow does,
                // against the stored row; a missing column compares as null.
                for(TableValue value : itemType.getTableValues())
                {
                   String cellName = value.getName();
                   List array = tableData.getColumnValue(value.getMapTo());
                   Comparable newCellValue = array != null ? rawToGeneric(value, converter, array.get(rowNum)) : null;
                   Object existingCellValue = row.getCellValue(cellName, Object.class);
                   if(!Objects.equals(existingCellValue, newCellValue))
                      rowChanged = true;
                }

                if(rowChanged)
                {
                   // A changed row is rebuilt in full and reported whole in changedRows, not cell
                   // by cell.
                   TableRow tableRow = createNewRow(converter, rowKey, tableData, rowNum);
                   changedRows.add(tableRow);
                   newMap.put(rowKey, tableRow);
                   changed = true;
                }
                else
                   newMap.put(rowKey, row);
            }

             rowNum++;
         }

         {
            // Any old key absent from the new data is reported as removed; for example, old keys
            // {1,2,3} and new keys {2,3,4} give 4 added and 1 removed.
            Set<Key> keys = new HashSet<>(newRowKeys);
            for(Key k : oldMap.keySet())
               if(!keys.contains(k))
               {
                  removedRowKeys.add(k);
                  changed = true;
               }
         }

         // When nothing changed, tableChanges is cleared so getIncrementalChangeObject returns
         // null, and markChanged is not called.
         if(changed)
         {
            tableChanges = new DXTableChanges(addedRows, changedRows, removedRowKeys);
            markChanged();
         }
         else
            tableChanges = null;

         // Only rows seen in this update survive, so removed rows drop out of the snapshot.
         rowMap = newMap;
      }
      else
         getLogger().log(Level.WARNING, "No data array found for column ''{0}''", getItemType().getMapTo());
   }


   /**
    * Builds one key per row, taking the row count from the size of the first key column. If any
    * key column is missing, the whole result is empty, which makes update treat every stored row
    * as removed.
    */
   private List<TableKey> getRowKeys(ValueConverter converter, DataMap resultSet)
   {
      List<TableKey> ret = new ArrayList<>();
      List<TableValue> keyValues = itemType.getKeyValues();
      List columnValue = resultSet.getColumnValue(keyValues.get(0).getMapTo());
      if(columnValue != null)
      {
         int rowNum = columnValue.size();

         List<TableKey> keys = new ArrayList<>();
         for(int i = 0; i < rowNum; ++i)
         {
            Map<String, Object> cellMap = new HashMap<>();
            for(TableValue value : itemType.getKeyValues())
            {
               List array = resultSet.getColumnValue(value.getMapTo());
               if(array != null)
                  cellMap.put(value.getName(), rawToGeneric(value, converter, array.get(i)));
               else
               {
                  getLogger().log(Level.WARNING, "No data array found for column ''{0}''", value.getMapTo());
                  keys = null;
                  break;
               }
            }

            if(keys != null)
               keys.add(new TableKey(itemType, cellMap));
            else
               break;
         }

         if(keys != null)
            ret.addAll(keys);
      }
      else
         getLogger().log(Level.WARNING, "No data array found for key column ''{0}''", keyValues.get(0).getMapTo());

      return ret;
   }


   /**
    * A missing value column yields a null cell instead of skipping the row.
    */
   private TableRow createNewRow(ValueConverter converter, TableKey rowKey, DataMap resultSet, int rowNum)
   {
      Map<String, Object> cellMap = new HashMap<>();
      for(TableValue value : itemType.getTableValues())
      {
         String cellName = value.getName();
         List array = resultSet.getColumnValue(value.getMapTo());
         if(array != null)
            cellMap.put(cellName, rawToGeneric(value, converter, array.get(rowNum)));
         else
            cellMap.put(cellName, null);
      }
      return new TableRow(rowKey, cellMap);
   }


   /**
    * Catches only RuntimeException, logging it at SEVERE and returning null, so one unconvertible
    * cell does not abort the table update.
    */
   private Comparable rawToGeneric(TableValue value, ValueConverter converter, Object raw)
   {
      try
      {
         return value.getValueType().rawToGeneric(converter, raw);
      }
      catch(RuntimeException exc)
      {
         Logger.getLogger(getClass().getName()).log(Level.SEVERE, "unable to convert data '" +
            raw + "' for table item '" + getPath() + "' column '" + value.getName() +
            "'", exc);
         return null;
      }
   }
}
