/*
 * Keeps one shared object of user settings (search history, display flags, Explain Plan and
 * Autotrace column switches, a comparator), loaded by Java serialization from a file named
 * db.serial in the extension's system directory. getInstance reads that file on first use and
 * builds defaults if reading fails for any reason. write serializes the current instance back to
 * the same location and then notifies registered observers. logHistory changes the history and
 * calls write at once. initColumnWidths is a separate static Swing helper that uses none of this
 * state.
 */
package oracle.dbtools.raptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.TreeMap;

import oracle.dbtools.raptor.controls.search.PastLookup;
import oracle.dbtools.raptor.navigator.plsql.LocationComparator;
import oracle.ide.ExtensionRegistry;
import oracle.ide.net.URLFactory;

/**
 * The whole object graph, every non-transient field included, goes through ObjectOutputStream, so
 * each field's value must itself be serializable for write to succeed.
 */
public class SerializedData extends Observable implements Serializable
{
    /**
     * Most recent lookup sits at index 0, and logHistory keeps at most 1000 entries.
     */
    List<PastLookup> searchHistory = new LinkedList<PastLookup>();
    
    public boolean dbSearchSchemaTreeNodeInfoShown = false;
    
    public boolean dbSearchAllSourcePatternInfoShown = false;
    
    public int embedExposeLangIndex = 0;
    
    public boolean embedExposeIsVerbose = false;
    
    // Explain Plan
    
    public TreeMap<String, Boolean> explainOptions = new TreeMap<String, Boolean>();
    
    // Autotrace
    
    public TreeMap<String, Boolean> autotraceOptions = new TreeMap<String, Boolean>();
    
    public boolean myStat = true;
    
    public boolean abbrevStat = true;
    
    public boolean skipNullCols = true;
    
    public boolean fetchAll = false;
    
    public boolean searchInsight = true;
    
    /**
     * Being a non-transient field, whatever comparator is assigned here is saved and restored with
     * the rest of the settings.
     */
    public Comparator sort = new LocationComparator();

    /**
     * Being static, this reference is not part of the serialized form; getInstance fills it
     * lazily.
     */
    private static SerializedData instance = null;
    
    // Autotrace fields
    public static final String predicates_branch     = "Predicates Branch";
    /**
     * These labels share one key space with the upper-case plan column names in both option maps.
     */
    public static final String predicates_column     = "Predicates Column";
    public static final String projection_branch     = "Projection Branch";
    public static final String projection_column     = "Projection Column";
    public static final String partition_columns     = "Partition Columns";
    public static final String otherxml_branch       = "Other XML Branch";
    public static final String otherxml_column       = "Other XML Column";
    public static final String execOrder_overlay     = "Execution Order Overlay";
    public static final String execOrder_column      = "Execution Order Column";
    
    /**
     * A successful read keeps exactly the saved maps, so defaults from the catch block reach
     * loaded data only for the three keys read adds. The catch takes any Exception: a missing
     * file, an I/O error, an incompatible class or a failed cast. The defaults built there are not
     * saved until write is called.
     */
    public static SerializedData getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = read();
            }
            catch (Exception e)
            {
                // Field initializers supply the scalar defaults; only the two maps need filling
                // below.
                instance = new SerializedData();

                // Autotrace defaults
                
                instance.autotraceOptions.put("OBJECT_NAME",         true);
                // Each value says whether that item is shown; the TreeMap orders keys by String
                // order, so the order of these puts has no effect.
                instance.autotraceOptions.put("OBJECT_NODE",         true);
                instance.autotraceOptions.put("OBJECT_OWNER",        false);
                instance.autotraceOptions.put("OBJECT_ALIAS",        false);
                instance.autotraceOptions.put("OBJECT_TYPE",         false);
                instance.autotraceOptions.put("OPTIONS",             true);
                instance.autotraceOptions.put("COST",                true);
                instance.autotraceOptions.put("CPU_COST",            false);
                instance.autotraceOptions.put("IO_COST",             false);
                instance.autotraceOptions.put("CARDINALITY",         true);
                instance.autotraceOptions.put("OPTIMIZER",           false);
                instance.autotraceOptions.put("SEARCH_COLUMNS",      false);
                instance.autotraceOptions.put("ID",                  false);
                instance.autotraceOptions.put("PARENT_ID",           false);
                instance.autotraceOptions.put("DEPTH",               false);
                instance.autotraceOptions.put("POSITION",            false);
                instance.autotraceOptions.put("BYTES",               false);
                instance.autotraceOptions.put("OTHER_TAG",           true);
                instance.autotraceOptions.put("OTHER",               false);
                instance.autotraceOptions.put(partition_columns,     true);
                instance.autotraceOptions.put("DISTRIBUTION",        true);
                instance.autotraceOptions.put("LAST_DEGREE",         false);
                instance.autotraceOptions.put("TEMP_SPACE",          false);
                instance.autotraceOptions.put("TIME",                false);
                instance.autotraceOptions.put("QBLOCK_NAME",         false);
                instance.autotraceOptions.put("LAST_OUTPUT_ROWS",    false);
                // Only the Autotrace map gets the LAST_* runtime-statistics keys and the memory
                // and temp-segment keys.
                instance.autotraceOptions.put("LAST_CR_BUFFER_GETS", true);
                instance.autotraceOptions.put("LAST_ELAPSED_TIME",   true);
                instance.autotraceOptions.put("LAST_STARTS",         false);
                instance.autotraceOptions.put("LAST_DISK_READS",     false);
                instance.autotraceOptions.put("LAST_DISK_WRITES",    false);
                instance.autotraceOptions.put("LAST_CU_BUFFER_GETS", false);
                instance.autotraceOptions.put("POLICY",              false);
                instance.autotraceOptions.put("LAST_EXECUTION",      false);
                instance.autotraceOptions.put("ESTIMATED_OPTIMAL_SIZE",      false);
                instance.autotraceOptions.put("ESTIMATED_ONEPASS_SIZE",      false);
                instance.autotraceOptions.put("LAST_MEMORY_USED",            false);
                instance.autotraceOptions.put("ONEPASS_EXECUTIONS",          false);
                instance.autotraceOptions.put("OPTIMAL_EXECUTIONS",          false);
                instance.autotraceOptions.put("MULTIPASSES_EXECUTIONS",      false);
                instance.autotraceOptions.put("LAST_TEMPSEG_SIZE",           false);
                instance.autotraceOptions.put(SerializedData.predicates_branch, true);
                instance.autotraceOptions.put(SerializedData.predicates_column, false);
                instance.autotraceOptions.put(SerializedData.projection_branch, false);
                instance.autotraceOptions.put(SerializedData.projection_column, false);
                instance.autotraceOptions.put(SerializedData.otherxml_branch,   true);
                instance.autotraceOptions.put(SerializedData.otherxml_column,   false);
                instance.autotraceOptions.put(SerializedData.execOrder_overlay, false);
                instance.autotraceOptions.put(SerializedData.execOrder_column,  false);

                // Explain Plan defaults
                
                instance.explainOptions.put("OBJECT_NAME",         true);
                // This set differs from the Autotrace one: it adds OBJECT_INSTANCE and has no
                // LAST_* keys and no LAST_DEGREE.
                instance.explainOptions.put("OBJECT_NODE",         true);
                instance.explainOptions.put("OBJECT_OWNER",        false);
                instance.explainOptions.put("OBJECT_ALIAS",        false);
                instance.explainOptions.put("OBJECT_INSTANCE",     false);
                instance.explainOptions.put("OBJECT_TYPE",         false);
                instance.explainOptions.put("OPTIONS",             true);
                instance.explainOptions.put("COST",                true);
                instance.explainOptions.put("CPU_COST",            false);
                instance.explainOptions.put("IO_COST",             false);
                instance.explainOptions.put("CARDINALITY",         true);
                instance.explainOptions.put("OPTIMIZER",           false);
                instance.explainOptions.put("SEARCH_COLUMNS",      false);
                instance.explainOptions.put("ID",                  false);
                instance.explainOptions.put("PARENT_ID",           false);
                instance.explainOptions.put("DEPTH",               false);
                instance.explainOptions.put("POSITION",            false);
                instance.explainOptions.put("BYTES",               false);
                instance.explainOptions.put("OTHER_TAG",           true);
                instance.explainOptions.put("OTHER",               false);
                instance.explainOptions.put(partition_columns,     true);
                instance.explainOptions.put("DISTRIBUTION",        true);
                instance.explainOptions.put("TEMP_SPACE",          false);
                instance.explainOptions.put("TIME",                false);
                instance.explainOptions.put("QBLOCK_NAME",         false);
                instance.explainOptions.put(SerializedData.predicates_branch, true);
                instance.explainOptions.put(SerializedData.predicates_column, false);
                instance.explainOptions.put(SerializedData.projection_branch, false);
                instance.explainOptions.put(SerializedData.projection_column, false);
                instance.explainOptions.put(SerializedData.otherxml_branch,   true);
                instance.explainOptions.put(SerializedData.otherxml_column,   false);
                instance.explainOptions.put(SerializedData.execOrder_overlay, false);
                instance.explainOptions.put(SerializedData.execOrder_column,  false);

            }
        }
        // instance is non-null here: a null object from readObject makes read throw a
        // NullPointerException, which the catch turns into defaults.
        return instance;
    }
    
    /**
     * Calling getInstance means a never-loaded instance is created first, and the file may then
     * hold defaults. Observers are told only after both streams close without error. Any failure
     * prints just the exception message and skips notification.
     */
    public static void write()
    {
        try
        {
            // getFile takes the path part of the URL and uses it as a local file name, so the URL
            // from getURL must be a file URL for saving to work.
            FileOutputStream fs = new FileOutputStream(getURL().getFile());
            try
            {
                ObjectOutputStream out = new ObjectOutputStream(fs);
                out.writeObject(getInstance());
                
                // Closing the object stream flushes its buffered bytes before the file stream is
                // closed in finally.
                out.close();
            }
            finally
            {
                fs.close();
            }
            
            // notifyObservers does nothing unless the changed flag is set, and it clears the flag
            // again after notifying.
            instance.setChanged();
            instance.notifyObservers();
        }
        catch (Exception e) 
        {
            System.out.println(e.getMessage());
        }
    }
    
    /**
     * The input stream is closed in finally even when readObject fails. All exceptions pass up to
     * getInstance, which treats any of them as having no saved settings.
     */
    private static SerializedData read() throws IOException, java.lang.ClassNotFoundException
    {
        InputStream in = getURL().openStream();
        SerializedData c;
        try
        {
            ObjectInputStream s = new ObjectInputStream(in);

            c = (SerializedData)s.readObject();
            s.close();
        }
        finally
        {
            in.close();
        }
        
        // Fill in Autotrace options missing from older saved data.
        if (c.autotraceOptions.get("LAST_DISK_READS") == null)
        {
        	// get returns null only for an absent key, so a saved true or false is left as it was.
        	c.autotraceOptions.put("LAST_DISK_READS", false);
        }

        if (c.autotraceOptions.get("LAST_CU_BUFFER_GETS") == null)
        {
        	c.autotraceOptions.put("LAST_CU_BUFFER_GETS", false);
        }

        if (c.autotraceOptions.get("LAST_DISK_WRITES") == null)
        {
        	c.autotraceOptions.put("LAST_DISK_WRITES", false);
        }
    
        return c;
    }
    
    /**
     * read and write both go through this method, so they always use the same file under the
     * system directory for the "oracle.sqldeveloper" id.
     */
    private static URL getURL()
    {
        
        return URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.sqldeveloper"), "db.serial");
    }     

    /**
     * remove uses equals, so an equal earlier entry is moved to the front instead of being
     * duplicated. Example: a full list of 1000 plus a new item gives 1001 entries, and removing
     * index 1000 drops the oldest, leaving 1000. Every call rewrites the whole settings file.
     */
    public void logHistory(PastLookup item)
    {
    	searchHistory.remove(item);

        searchHistory.add(0, item);

        if(1000 < searchHistory.size())
            searchHistory.remove(1000);
        
        SerializedData.write();        
    }
    
    /**
     * Returns the live list, not a copy; changes made by callers stay in memory and are saved only
     * with the next write.
     */
    public List<PastLookup> getHistory()
    {
    	return searchHistory;
    }
    
    private static final String fname = "db.serial";

    /**
     * Sizes each column of the table to the widest of its header and its first 100 cells.
     */
    public static void initColumnWidths(javax.swing.JTable table)
    {
        // The header width comes from the column's own header renderer, else from the table
        // header's default renderer, else 0 when the table has no header; row -1 marks the header
        // cell. At most the first 100 rows are measured, so an empty table is sized by its header
        // alone. Example: header 60, widest sampled cell 85, intercell spacing 1 gives 85 + 1 + 4
        // = 90.
        javax.swing.table.TableColumnModel columns = table.getColumnModel();
        for (int c = 0; c < columns.getColumnCount(); c++)
        {
            javax.swing.table.TableColumn column = columns.getColumn(c);
            javax.swing.table.TableCellRenderer hr = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
                : table.getTableHeader() != null ? table.getTableHeader().getDefaultRenderer() : null;
            int width = hr != null
                ? hr.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c).getPreferredSize().width
                : 0;
            for (int r = 0; r < Math.min(100, table.getRowCount()); r++)
            {
                // prepareRenderer loads the renderer with the cell's value and selection state, so
                // the preferred size reflects the actual content.
                java.awt.Component cell = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            column.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
        }
    }

}
