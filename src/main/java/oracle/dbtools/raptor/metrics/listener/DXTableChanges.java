package oracle.dbtools.raptor.metrics.listener;

import java.util.List;
import java.util.Set;

/**
 * Set of changes to an active table between two updates: rows added, rows changed, and the keys of
 * rows removed. Keys are Comparable, so removed keys or row keys can be sorted.
 */
public class DXTableChanges {

    /**
     * An instance of this class represents a single row of an active table. The
     * {@code Row} interface provides access to the name and value of each cell value.
     */
    public interface Row {

        /**
         * Returns a row key object representing the set of cells that uniquely identify a row.
         * 
         * @return new row key object
         */
        Key getRowKey();


        /**
         * Retrieve the set of names of all of the cells contained in this row.
         * 
         * @return set of cell names
         */
        Set<String> getCellNames();


        /**
         * Retrieve the value of a single table cell as a provided type.
         * 
         * @param <T>      required return type, one of the {@link DXListenerList} supported types
         * @param cellName name of cell to retrieve from the row
         * @param retType  class object representing the required value type
         * @return         value of cell or {@code null} if {@code cellName} does not exist in row
         */
        <T> T getCellValue(String cellName, Class<T> retType);
    }


    /**
     * The key of an active table row, as a collection of cells for each column of a table
     * declared as part of the item pattern.
     */
    public interface Key extends Comparable<Key> {

        /**
         * Retrieve the names of the table columns that make up part of the key.
         * 
         * @return a list of column names
         */
        List<String> getKeyCellNames();


        /**
         * Retrieve the value of a single table cell as a provided type.
         * 
         * @param <T>      required return type, one of the {@link DXListenerList} supported types
         * @param cellName name of cell to retrieve from the row
         * @param retType  class object representing the required value type
         * @return         value of cell or {@code null} if {@code cellName} does not exist in row
         */
        <T> T getCellValue(String cellName, Class<T> retType);
    }


    /**
     * Returns a list of rows that have been added to the table since the last table update event.
     * <p>
     * When the table update event is called with full table data, this list will
     * contain all rows.
     */
    private final List<Row> addedRows;


    /**
     * Returns a list of rows whos content has changed since the last table update event.
     * <p>
     * When the table update event is called with full table data, this list will be empty.
     */
    private final List<Row> changedRows;


    /**
     * Returns a list of the keys of rows that have been removed from the table since the last table update event.
     * <p>
     * When the table update event is called with full table data, this list will be empty.
     */
    private final List<Key> removedRowKeys;


    /**
     * Creates a new instance
     *
     * @param addedRows    list of newly added rows
     * @param changedRows  list of state changed rows
     * @param removedRows  list of removed rows
     */
    public DXTableChanges(List<Row> addedRows, List<Row> changedRows, List<Key> removedRows)
    {
       // The lists are stored as passed, without copying. Changes made to them later by the caller
       // show through the getters.
       this.addedRows = addedRows;
       this.changedRows = changedRows;
       this.removedRowKeys = removedRows;
    }


    /**
     * These may be unmodifiable lists. A full snapshot passes Collections.emptyList() for the
     * changed rows and removed keys.
     */
    public List<Row> getAddedRows()
    {
       return addedRows;
    }


    public List<Row> getChangedRows()
    {
       return changedRows;
    }


    public List<Key> getRemovedRowKeys()
    {
       return removedRowKeys;
    }
}
