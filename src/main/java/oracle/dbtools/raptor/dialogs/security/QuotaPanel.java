/*
 * Shows a sortable four-column table of tablespace quotas, with one QuotaObject per row. The inner
 * model keeps the rows in a list and maps each column index to a getter or setter on QuotaObject.
 * The JTable reads the model through a TableSorter set to sort on the name column. Callers add
 * rows with addRow through getTableModel and read the edited objects back with getData.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import oracle.dbtools.raptor.utils.TableSorter;
import oracle.ide.help.HelpSystem;

public class QuotaPanel extends JPanel {
    
    private static final long serialVersionUID = 1L;
    private JTable table;
    private QuotaTableTableModel myTableModel = new QuotaTableTableModel();
    
    /**
     * Package-private, so other classes in this package can fill the table and read the results.
     */
    QuotaTableTableModel getTableModel() {
        return myTableModel;
    }
    
    class QuotaTableTableModel extends AbstractTableModel{
        private static final long serialVersionUID = 1L;
        public static final int NAME_INDEX = 0;
        public static final int UNLIMITED_INDEX = 1;
        public static final int QUOTA_INDEX = 2;
        public static final int UNIT_INDEX = 3;
        /**
         * Ordered to match the index constants above. getColumnName and getColumnCount both read
         * this array, so a new column needs both a name here and a constant.
         */
        private final String[] COLUMN_NAMES = {SecurityArb.getString(SecurityArb.TABLESPACE_LABEL),
                                               SecurityArb.getString(SecurityArb.UNLIMITED_LABEL),
                                              SecurityArb.getString(SecurityArb.QUOTA_LABEL),
                                             SecurityArb.getString(SecurityArb.UNITS_LABEL)};
        protected java.util.List<QuotaObject> dataVector = new ArrayList<QuotaObject>();

        public QuotaTableTableModel() {
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES [column];
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the tablespace name is fixed; the flag, the amount and the unit can be edited.
            if (column==NAME_INDEX) 
                return false;
            return true;
        }

        @Override
        public Class<?> getColumnClass(int column){
            switch(column){
              // Boolean makes JTable draw and edit this column as a check box. Every other column
              // is text, so TestRenderer draws it.
              case UNLIMITED_INDEX:
                  return Boolean.class;
              default:
                return String.class; 
            }
          }

        public QuotaObject getRowObject(int row){
            return dataVector.get(row);
        }
        
        /**
         * Returns the live list itself, so changes made through it fire no table events.
         */
        public List<QuotaObject> getData() {
            return dataVector;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            QuotaObject sObj = dataVector.get(rowIndex);
            switch(columnIndex){
                case NAME_INDEX:
                    return sObj.getName();
                case UNLIMITED_INDEX:
                    return sObj.isUnlimited();
                case QUOTA_INDEX:
                    return sObj.getQuota();
                case UNIT_INDEX:
                    return sObj.getUnit();
                }
            return new Object();
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            QuotaObject sObj = dataVector.get(rowIndex);
            switch(columnIndex){
                case UNLIMITED_INDEX:
                    // The cast relies on the check box editor supplying a Boolean, which
                    // getColumnClass asks for.
                    sObj.setUnlimited((Boolean)value);
                    break;
                case QUOTA_INDEX:
                    sObj.setQuota((String)value);
                    break;
                case UNIT_INDEX:
                    sObj.setUnit((String)value);
                    break;
                }
            // Fires a change for the whole table rather than one cell, because setting the flag
            // also clears or restores the amount and unit in the same row.
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return dataVector.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        public void addRow(String name, Boolean unlimited, String quota, String unit){
            dataVector.add(new QuotaObject(name,unlimited,quota,unit));
            // Reports only the new last row: with two rows already present, the insert covers
            // index 2 to 2.
            fireTableRowsInserted(dataVector.size()-1, dataVector.size()-1);
        }
        
    }

    class TestRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            
            // One renderer component draws every String cell, so the alignment must be set on each
            // call. Otherwise the right alignment of a quota cell would carry over into the next
            // name or unit cell.
            if(column == QuotaTableTableModel.QUOTA_INDEX)
            {
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
            else
            {
                setHorizontalAlignment(SwingConstants.LEFT);
            }
            return this;
        }
    }
    
    public QuotaPanel() {
        super();
        HelpSystem.getHelpSystem().registerTopic(this, "f1_userdialogquota_html"); //$NON-NLS-1$
        this.setLayout(new GridBagLayout());
        JScrollPane scrollPane = new JScrollPane();
        GridBagConstraints gbConstraints = new GridBagConstraints();
        gbConstraints.insets = new Insets(10, 10, 10, 10);
        gbConstraints.weighty = 1;
        gbConstraints.weightx = 1;
        gbConstraints.fill = GridBagConstraints.BOTH;
        gbConstraints.gridy = 0;
        gbConstraints.gridx = 0;
        add(scrollPane, gbConstraints);

        TableSorter tableSorter = new TableSorter(myTableModel);
        table = new JTable(tableSorter);
        table.setName("table"); //$NON-NLS-1$

        tableSorter.setTableHeader(table.getTableHeader());
        // Starts the table sorted on the tablespace name column.
        tableSorter.setSortingStatus(QuotaTableTableModel.NAME_INDEX, 1);
        
        TableColumn column = null;
        // The 4 matches the model's column count. The name column gets a preferred width of 150,
        // and the other three get 15 each.
        for (int i = 0; i < 4; i++) {
        	column = table.getColumnModel().getColumn(i);
            if (i == 0) {
                column.setPreferredWidth(150);
            } else {
                column.setPreferredWidth(15);
            }
        }
        TestRenderer tr = new TestRenderer();
        // Registered for String.class, so it covers the name, quota and unit columns but not the
        // Boolean column.
        table.setDefaultRenderer(String.class, tr);
        scrollPane.setViewportView(table);
    }
}
