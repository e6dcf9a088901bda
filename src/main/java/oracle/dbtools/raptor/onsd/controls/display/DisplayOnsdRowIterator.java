/*
 * Adds a data tab listing a table's actual rows; refresh reaches getRows by reflection when the
 * tab's method name is "getRows". findTable also captures the store's TableAPI so that getRows can
 * scan the table. Each Row becomes the list of its values in getFields order, matching the column
 * names and FieldDef metadata. setToolbar places the grid's filter field on the toolbar.
 */
package oracle.dbtools.raptor.onsd.controls.display;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.onsd.connection.NSConnection;
import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.iterator.AbstractOnsdIterator;
import oracle.ide.controls.Toolbar;
import oracle.kv.table.Row;
import oracle.kv.table.Table;
import oracle.kv.table.TableAPI;

/**
 * The data tab of a NoSQL table: its rows in primary key order, with a filter field on the
 * toolbar.
 */
public class DisplayOnsdRowIterator extends DisplayOnsdIterator {

    /**
     * Replaced on every findTable call, and null when the connection or its store is absent.
     */
    private TableAPI m_tableAPI;

    public DisplayOnsdRowIterator() {
    }

    @Override
    protected Table findTable() throws NSConnectionException {
        Table table = super.findTable();
        // This lookup uses getConnName(), while super.findTable uses the object's own connection
        // name.
        NSConnection connection = NSConnections.getInstance().getConnection(getConnName(), false);
        m_tableAPI = connection != null && connection.getStore() != null ? connection.getStore().getTableAPI() : null;
        return table;
    }

    /**
     * The rows of the table.
     */
    public AbstractOnsdIterator getRows(final Table table) {
        // Copied to a final local so the iterator keeps the API of this refresh, even if a later
        // findTable replaces the field.
        final TableAPI tableAPI = m_tableAPI;
        return new AbstractOnsdIterator("ROWS:" + table.getFullName(), table.getFields(), fieldDefs(table)) {
            @Override
            protected Iterator<List<Object>> createRows() {
                // Uses a primary key with no fields set, so the scan is not limited to a key
                // prefix. Each createRows call, for example after a filter change, starts a new
                // scan.
                final Iterator<Row> rows = tableAPI.tableIterator(table.createPrimaryKey());
                return new Iterator<List<Object>>() {
                    @Override
                    public boolean hasNext() {
                        return rows.hasNext();
                    }

                    @Override
                    public List<Object> next() {
                        Row row = rows.next();
                        List<Object> values = new ArrayList<Object>();
                        // Values are read by name in getFields order, so position i matches column
                        // name i.
                        for (String field : table.getFields()) {
                            values.add(row.get(field));
                        }
                        return values;
                    }
                };
            }

            @Override
            protected Object getRecordField(Object record, String field) {
                return recordField(record, field);
            }
        };
    }

    @Override
    public void setToolbar(Toolbar toolbar) {
        super.setToolbar(toolbar);
        // getTable goes through getUI, so the grid and its filter component exist before they are
        // added. A null toolbar is skipped.
        if (toolbar != null) {
            toolbar.add(getTable().getFilterComponent());
        }
    }
}
