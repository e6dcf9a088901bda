/*
 * Table model that views a ChartPropertyManager: a row-count property gives the number of rows,
 * and each column property type holds a List with one entry per row. Only columns the manager
 * reports as applicable are exposed, through an index map that refreshComponentValue rebuilds, so
 * that method must run before any column appears. Cell edits and row additions or removals change
 * the lists and store them back through the manager.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class PropertyTableModel extends AbstractTableModel {
    private ChartPropertyManager propertyManager;
    private PropertyType rowCountPropertyType;
    private PropertyType[] columnPropertyTypes;
    private PropertyType[] domainPropertyTypes;
    private String[] columnNames;
    /**
     * Maps a visible column index to an index in columnPropertyTypes. It starts empty, so the
     * table has no columns until refreshComponentValue runs.
     */
    private List<Integer> applicableProperties;

    PropertyTableModel(ChartPropertyManager manager,
                       PropertyType rowCountPropertyType,
                       PropertyType[] columnPropertyTypes,
                       String[] columnNames)
    {
        this(manager, rowCountPropertyType, columnPropertyTypes, null, columnNames);
    }

    PropertyTableModel(ChartPropertyManager propertyManager,
                       PropertyType rowCountPropertyType,
                       PropertyType[] columnPropertyTypes,
                       PropertyType[] domainPropertyTypes,
                       String[] columnNames)
    {
        this.propertyManager = propertyManager;
        this.rowCountPropertyType = rowCountPropertyType;
        this.columnPropertyTypes = columnPropertyTypes;
        this.domainPropertyTypes = domainPropertyTypes;
        this.columnNames = columnNames;
        this.applicableProperties = new ArrayList<Integer>();
    }

    public int getRowCount() {
        Integer rowCount = propertyManager.get(rowCountPropertyType, Integer.class);
        // A missing row count reads as zero rows.
        return (rowCount != null) ? rowCount : 0;
    }

    public int getColumnCount() {
        return applicableProperties.size();
    }

    public String getColumnName(int column) {
        return columnNames[applicableProperties.get(column)];
    }

    public Class<?> getColumnClass(int column) {
        return propertyManager.primitiveClassOf(columnPropertyTypes[applicableProperties.get(column)]);
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public Object getValueAt(int row, int column) {
        // Each column's List must hold at least getRowCount entries, or this lookup fails for the
        // last rows.
        return propertyManager.get(columnPropertyTypes[applicableProperties.get(column)], List.class).get(row);
    }

    public void setValueAt(Object value, int row, int column) {
        List list = propertyManager.get(columnPropertyTypes[applicableProperties.get(column)], List.class);
        list.set(row, value);
        // The list is changed in place and then passed back through set so that the manager
        // records the new value.
        propertyManager.set(columnPropertyTypes[applicableProperties.get(column)], list);
    }

    public void addRow() {
        Integer rowCount = propertyManager.get(rowCountPropertyType, Integer.class);
        // A missing count is treated as zero, so the first added row makes the count 1.
        Integer newRowCount = (rowCount != null) ? (rowCount + 1) : 1;
        propertyManager.set(rowCountPropertyType, newRowCount);

        // Pads every column list, applicable or not, to the new count with the manager's default
        // item. For example, going from 3 to 4 rows adds one default to a size-3 list and leaves a
        // size-5 list as it is.
        for(PropertyType type : columnPropertyTypes) {
            List list = propertyManager.get(type, List.class);
            if (list.size() < newRowCount) {
                for(int size = list.size(); size < newRowCount; ++ size) {
                    list.add(propertyManager.getDefaultCollectionItemOf(type));
                }
                propertyManager.set(type, list);
            }
        }

        fireTableStructureChanged();
    }

    public void removeRow(int row) {
        Integer rowCount = propertyManager.get(rowCountPropertyType, Integer.class);
        // A missing count or an out-of-range row leaves everything unchanged.
        if ((rowCount != null) && (row >= 0) && (row < rowCount)) {
            Integer newRowCount = rowCount - 1;
            propertyManager.set(rowCountPropertyType, newRowCount);

            for(PropertyType type : columnPropertyTypes) {
                List list = propertyManager.get(type, List.class);
                // row is an int, so this removes by index rather than by element.
                list.remove(row);
                propertyManager.set(type, list);
            }

            fireTableStructureChanged();
        }
    }

    ChartPropertyManager propertyManager() {
        return propertyManager;
    }

    PropertyType rowCountPropertyType() {
        return rowCountPropertyType;
    }

    PropertyType[] columnPropertyTypes() {
        return columnPropertyTypes;
    }

    PropertyType[] domainPropertyTypes() {
        return domainPropertyTypes;
    }

    void refreshComponentValue() {
        // Rebuilds the visible column map. For example, with types A, B and C where B is not
        // applicable, the map becomes [0, 2] and visible column 1 shows C.
        applicableProperties.clear();
        for(int i = 0; i < columnPropertyTypes.length; ++ i) {
            PropertyType type = columnPropertyTypes[i];
            if (propertyManager.isApplicable(type)) {
                applicableProperties.add(i);
            }
        }

        fireTableStructureChanged();
    }
}
