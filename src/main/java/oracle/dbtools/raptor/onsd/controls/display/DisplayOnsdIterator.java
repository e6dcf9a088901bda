/*
 * Shows a NoSQL table's metadata as grid rows, and picks the builder method at run time by
 * reflection on the name given to setUriString. refresh finds the table through the viewer node's
 * connection and invokes the named public method with that Table. The model then takes the
 * resulting AbstractOnsdIterator in four steps: it is closed, re-initialised, told its structure
 * changed and reopened as a status-bar task. getUI creates the model and grid lazily, and every
 * later call shares them. Each listing method builds its rows in memory and hands them to iterate,
 * which turns bundle label keys into column names.
 */
package oracle.dbtools.raptor.onsd.controls.display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.display.DisplayAdapter;
import oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnection;
import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.controls.grid.OnsdIteratorTable;
import oracle.dbtools.raptor.onsd.controls.grid.OnsdIteratorTableModel;
import oracle.dbtools.raptor.onsd.iterator.AbstractOnsdIterator;
import oracle.dbtools.raptor.onsd.navigator.OnsdObject;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.util.Logger;
import oracle.kv.table.FieldDef;
import oracle.kv.table.Row;
import oracle.kv.table.Table;

/**
 * A viewer tab of a NoSQL table: a grid of the rows that the method named by the tab's URI string
 * (getColumns, getIndexes, getChildTables, getDetails) lists for the table.
 */
public class DisplayOnsdIterator extends DisplayAdapter {

    /**
     * Must name a public method of the runtime class that takes one Table and returns an
     * AbstractOnsdIterator. The lookup uses getClass(), so methods declared in subclasses, such as
     * getRows, qualify as well.
     */
    private String m_uriString;
    private OnsdIteratorTableModel m_model;
    private OnsdIteratorTable m_table;

    public DisplayOnsdIterator() {
    }

    /**
     * The name of the method that lists the rows.
     */
    public void setUriString(String uriString) {
        m_uriString = uriString;
    }

    protected OnsdIteratorTable getTable() {
        getUI();
        return m_table;
    }

    @Override
    public JComponent getUI() {
        // Creating the model and grid only once keeps getTable, refresh and clear working on the
        // same instances. refresh calls getUI first so that m_model is set by the time it is used.
        if (m_table == null) {
            m_model = new OnsdIteratorTableModel();
            m_table = new OnsdIteratorTable(m_model);
        }
        return m_table;
    }

    @Override
    public void refresh() {
        refresh(false);
    }

    /**
     * Lists the rows of the table again.
     */
    @Override
    public void refresh(boolean soft) {
        getUI();
        try {
            Table table = findTable();
            // When findTable gives null, rows stays null and the model is still reset with it, so
            // a closed connection leaves an emptied grid.
            AbstractOnsdIterator rows = null;
            if (table != null) {
                // A name with no matching public (Table) method raises NoSuchMethodException,
                // which the ReflectiveOperationException branch below reports.
                Method method = getClass().getMethod(m_uriString, Table.class);
                rows = (AbstractOnsdIterator) method.invoke(this, table);
            }
            // The previous iteration is closed before init. fireTableStructureChanged then lets
            // the grid rebuild its columns, which differ from one listing method to another.
            m_model.closeModel();
            m_model.init(getConnName(), rows);
            m_model.fireTableStructureChanged();
            m_model.open(new RaptorGridTaskWrapper(OnsdBrowserResources.getString("TASK_ONSD_CONNECT"), IRaptorTaskRunMode.IDE_STATUSBAR));
        } catch (InvocationTargetException e) {
            handleException(e.getCause());
        } catch (ReflectiveOperationException | NSConnectionException | ExecutionException | RuntimeException e) {
            handleException(e);
        }
    }

    /**
     * The table the viewer shows, or null when the connection is not open.
     */
    protected Table findTable() throws NSConnectionException {
        // Assumes the context node is a ViewerNode whose object node is an OnsdObject. Any other
        // node throws ClassCastException, which refresh catches as a RuntimeException.
        OnsdObject object = (OnsdObject) ((ViewerNode) getView().getContext().getNode()).getDBObject().getNode();
        NSConnection connection = NSConnections.getInstance().getConnection(object.getConnectionName(), false);
        // Returns null when there is no connection or it has no store; otherwise the table is
        // looked up by the object's name.
        return connection != null && connection.getStore() != null ? connection.getStore().getTableAPI().getTable(object.getName()) : null;
    }

    /**
     * The fields of the table: position, name, type and place in the primary key.
     */
    public AbstractOnsdIterator getColumns(Table table) {
        // id counts from 1 per field, and the last value is the field's 1-based place in the
        // primary key, or null. Example: fields id, name, age with key [id] give (1, id, type, 1),
        // (2, name, type, null), (3, age, type, null).
        List<List<Object>> rows = new ArrayList<List<Object>>();
        int id = 1;
        for (String field : table.getFields()) {
            int pk = table.getPrimaryKey().indexOf(field);
            rows.add(Arrays.<Object>asList(id++, field, table.getField(field).getType(), pk >= 0 ? Integer.valueOf(pk + 1) : null));
        }
        return iterate("COLUMNS:" + table.getFullName(), rows, "COLUMN_ID_LABEL", "COLUMN_NAME_LABLE", "DATA_TYPE_LABEL", "PK_LABEL");
    }

    /**
     * The indexes of the table: its primary key.
     */
    public AbstractOnsdIterator getIndexes(Table table) {
        // A single row whose value joins the key fields with ", ". For example, key [a, b] gives
        // the PK label paired with "a, b".
        List<List<Object>> rows = Collections.singletonList(Arrays.<Object>asList(OnsdBrowserResources.getString("PK_LABEL"), String.join(", ", table.getPrimaryKey())));
        return iterate("INDEXES:" + table.getFullName(), rows, "NAME_LABEL", "COLUMNS_LABEL");
    }

    /**
     * One row per entry of getChildTables, in the map's order; a table without children yields an
     * empty grid.
     */
    public AbstractOnsdIterator getChildTables(Table table) {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        for (Table child : table.getChildTables().values()) {
            rows.add(Arrays.<Object>asList(child.getName(), child.getFullName()));
        }
        return iterate("CHILD_TABLES:" + table.getFullName(), rows, "TABLE_NAME_LABEL", "TABLE_FULL_NAME_LABEL");
    }

    /**
     * Five fixed name/value rows. The parent entry is null for a table with no parent, and the
     * columns entry holds the number of fields.
     */
    public AbstractOnsdIterator getDetails(Table table) {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        rows.add(Arrays.<Object>asList(OnsdBrowserResources.getString("TABLE_NAME_LABEL"), table.getName()));
        rows.add(Arrays.<Object>asList(OnsdBrowserResources.getString("TABLE_FULL_NAME_LABEL"), table.getFullName()));
        rows.add(Arrays.<Object>asList(OnsdBrowserResources.getString("PARENT_TABLE_LABEL"), table.getParent() != null ? table.getParent().getFullName() : null));
        rows.add(Arrays.<Object>asList(OnsdBrowserResources.getString("PK_LABEL"), String.join(", ", table.getPrimaryKey())));
        rows.add(Arrays.<Object>asList(OnsdBrowserResources.getString("COLUMNS_LABEL"), table.getFields().size()));
        return iterate("DETAILS:" + table.getFullName(), rows, "NAME_LABEL", "VALUE_LABEL");
    }

    /**
     * Label keys are resolved in order, so each row must have as many values as there are keys.
     * Metadata is null here, so getFieldMetadata returns null for every column.
     */
    private static AbstractOnsdIterator iterate(String name, final List<List<Object>> rows, String... labelKeys) {
        List<String> names = new ArrayList<String>();
        for (String key : labelKeys) {
            names.add(OnsdBrowserResources.getString(key));
        }
        return new AbstractOnsdIterator(name, names, null) {
            @Override
            protected Iterator<List<Object>> createRows() {
                // Returns a fresh iterator over the same list on each call, so a filter change
                // restarts from the first row.
                return rows.iterator();
            }

            @Override
            protected Object getRecordField(Object record, String field) {
                return recordField(record, field);
            }
        };
    }

    /**
     * The value of a field of a record value.
     */
    protected static Object recordField(Object record, String field) {
        // Only a Row yields field values. Anything else gives null, so a dotted filter path
        // through a non-Row value finds no value.
        return record instanceof Row ? ((Row) record).get(field) : null;
    }

    /**
     * The definitions of the fields of the table, in field order.
     */
    protected static List<Object> fieldDefs(Table table) {
        // One FieldDef per field in getFields order, so entry i describes the column at index i of
        // the names list.
        List<Object> defs = new ArrayList<Object>();
        for (String field : table.getFields()) {
            FieldDef def = table.getField(field);
            defs.add(def);
        }
        return defs;
    }

    @Override
    public void clear() {
        // The model exists only after getUI, so clear before the first display does nothing.
        if (m_model != null) {
            m_model.closeModel();
        }
    }

    @Override
    public void addActions(List<ObjectAction> actions) {
        // The actions list is left unchanged.
        Logger.fine(DisplayOnsdIterator.class, "NoSQL viewers offer no object actions");
    }

    @Override
    public boolean isUseEditorScrollPane() {
        return false;
    }

    @Override
    public boolean isUseScrollableUI() {
        return true;
    }

    @Override
    public String getHelpId() {
        return null;
    }
}
