/*
 * Builds a Swing panel that lists privileges in an editable table, with check boxes for granted
 * and admin option and four bulk buttons above it. PrivTableTableModel wraps a list of
 * PrivilegeObject rows. Cell edits go through setValueAt into the row's setters, and the model
 * fires update events for any cell a setter changed as a side effect. The JTable views the model
 * through a TableSorter set to column 0. Code in the same package uses getTableModel to add rows
 * and read the resulting grant and revoke state.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import oracle.dbtools.raptor.utils.TableSorter;
import oracle.ide.help.HelpSystem;

public class PrivilegesPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JTable table;
	/**
	 * Created when the field is initialized, before the constructor body runs, so the button
	 * listeners and the sorter can use it.
	 */
	private PrivTableTableModel myTableModel= new PrivTableTableModel();

    /**
     * The model has exactly three columns: name, Granted and Admin Option.
     */
    class PrivTableTableModel extends AbstractTableModel {

			private static final long serialVersionUID = 1L;
			public static final int NAME_INDEX = 0;
        public static final int GRANTED_INDEX = 1;
        public static final int ADMIN_INDEX = 2;
        /**
         * The labels are looked up once, when the model is constructed. The array's length is the
         * column count.
         */
        private final String[] COLUMN_NAMES = {
            SecurityArb.getString("PRIVILEGE_LABEL"),
            SecurityArb.getString("GRANTED_LABEL"),
            SecurityArb.getString("ADMIN_OPTION_LABEL")
        };
        protected List<PrivilegeObject> dataVector = new ArrayList<PrivilegeObject>();

        public PrivTableTableModel() {
        }

        public String getColumnName(int modelIndex) {
            return COLUMN_NAMES[modelIndex];
        }

        /**
         * The name column is read-only; both flag columns are editable.
         */
        public boolean isCellEditable(int rowIndex, int modelIndex) {

            switch (modelIndex) {
            case NAME_INDEX:
                return false;
            default:
                return true;
            }
        }

        /**
         * Boolean.class makes JTable use check boxes for the two flag columns; any other index
         * falls back to String.
         */
        public Class getColumnClass(int modelIndex) {
            switch (modelIndex) {
            case NAME_INDEX:
                return String.class;
            case GRANTED_INDEX:
            case ADMIN_INDEX:
                return Boolean.class;
            default:
                return String.class;
            }
        }

        /**
         * Indexes dataVector directly; an out-of-range row throws IndexOutOfBoundsException.
         */
        public PrivilegeObject getRowObject(int row) {return dataVector.get(row);}

        /**
         * Returns the live row list, so callers read the edited flags from the same objects the
         * table changes.
         */
        public List<PrivilegeObject> getData(){
            return dataVector;
        }

        /**
         * The boolean flags are autoboxed to Boolean to match getColumnClass. An unknown column
         * yields a new Object.
         */
        public Object getValueAt(int rowIndex, int modelIndex) {
            Object obj;
            PrivilegeObject rowObject = dataVector.get(rowIndex);
            switch (modelIndex) {
            case NAME_INDEX:
                obj = rowObject.getName();
                break;
            case GRANTED_INDEX:
                obj = rowObject.isGranted();
                break;
            case ADMIN_INDEX:
                obj= rowObject.isAdmin();
                break;
            default:
                obj = new Object();
            }
            return obj;
        }

        /**
         * aValue must be a Boolean for the flag columns, or the cast throws ClassCastException.
         * Example: setting Admin to TRUE on an ungranted row makes setAdmin set granted=true, so
         * the Granted cell is fired and then the Admin cell.
         */
        public void setValueAt(Object aValue, int rowIndex, int modelIndex) {
            PrivilegeObject rowObject = dataVector.get(rowIndex);
            switch (modelIndex) {
            case GRANTED_INDEX:
                rowObject.setGranted(((Boolean)aValue).booleanValue());
                // Unchecking Granted has already cleared admin in the row object, so the Admin
                // cell must be repainted.
                if(aValue.equals(Boolean.FALSE)){
                    fireTableCellUpdated(rowIndex,ADMIN_INDEX);

                }
                break;
            case ADMIN_INDEX:
                rowObject.setAdmin(((Boolean)aValue).booleanValue());
                if(aValue.equals(Boolean.TRUE)){
                    fireTableCellUpdated(rowIndex,GRANTED_INDEX);
                }
                break;
            }
            // Always fires for the edited cell, after any cascaded cell.
            fireTableCellUpdated(rowIndex, modelIndex);
        }

        public int getRowCount() {
            return dataVector.size();
        }

        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        /**
         * Added with original=false, so oGranted and oAdmin are false. doRevoke() is therefore
         * never true for these rows, and doGrant() is true whenever the row is granted.
         */
        public void addRow(String rolename, Boolean bGranted, Boolean bAdmin) {
            dataVector.add(new PrivilegeObject(rolename,bGranted,bAdmin,false));
            fireTableRowsInserted(dataVector.size()-1, dataVector.size()-1);
        }

    }



    public PrivilegesPanel() {
    				super();
    				HelpSystem.getHelpSystem().registerTopic(this, "f1_userdialogprivs_html");

        GridBagLayout gridBagLayout1 = new GridBagLayout();

        this.setLayout(gridBagLayout1);
        JButton grantAllButton = new JButton();
        grantAllButton.setName("grantAllButton");
        // Sets Granted on every model row through setValueAt, so each change fires its table
        // events.
        grantAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i=0;i<myTableModel.getRowCount();i++){
                    myTableModel.setValueAt(Boolean.TRUE,i,PrivTableTableModel.GRANTED_INDEX);
                }
            }
        });

        grantAllButton.setMargin(new Insets(2, 3, 2, 3));
        grantAllButton.setText(SecurityArb.getString("GRANT_ALL_BUTTON"));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        // Only the first button gets padding; it sets the vertical spacing of the button row.
        gridBagConstraints1.insets = new Insets(5, 10, 5, 0);
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridx = 0;
        this.add(grantAllButton, gridBagConstraints1);
        JButton revokeAllButton = new JButton();
        revokeAllButton.setName("revokeAllButton");
        // Unchecking Granted on each row also clears its admin option through setGranted.
        revokeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i=0;i<myTableModel.getRowCount();i++){
                    myTableModel.setValueAt(Boolean.FALSE,i,PrivTableTableModel.GRANTED_INDEX);
                }
            }
        });


        revokeAllButton.setMargin(new Insets(2, 3, 2, 3));
        revokeAllButton.setText(SecurityArb.getString("REVOKE_ALL_BUTTON"));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridx = 1;
        this.add(revokeAllButton, gridBagConstraints2);
        JButton adminAllButton = new JButton();
        adminAllButton.setName("adminAllButton");
        // Setting the admin option on each row also grants that privilege through setAdmin.
        adminAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i=0;i<myTableModel.getRowCount();i++){
                    myTableModel.setValueAt(Boolean.TRUE,i,PrivTableTableModel.ADMIN_INDEX);
                }
            }
        });

        adminAllButton.setMargin(new Insets(2, 3, 2, 3));
        adminAllButton.setText(SecurityArb.getString("ADMIN_ALL_BUTTON"));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.gridx = 2;
        this.add(adminAllButton, gridBagConstraints3);

        JButton adminNoneButton = new JButton();
        adminNoneButton.setName("adminNoneButton");
        // Clears only the admin option and keeps each grant. Rows loaded with the admin option
        // then report both doGrant and doRevoke as true.
        adminNoneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i=0;i<myTableModel.getRowCount();i++){
                    myTableModel.setValueAt(Boolean.FALSE,i,PrivTableTableModel.ADMIN_INDEX);
                }
            }
        });

        adminNoneButton.setMargin(new Insets(2, 3, 2, 3));
        adminNoneButton.setText(SecurityArb.getString("ADMIN_NONE_BUTTON"));
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.gridx = 3;
        this.add(adminNoneButton, gridBagConstraints4);


        // Grid row 1, spanning 5 columns. Weights of 1 and BOTH fill let the table take all extra
        // space.
        JScrollPane jScrollPane1 = new JScrollPane();
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.insets = new Insets(0, 10, 10, 10);
        gridBagConstraints15.weighty = 1;
        gridBagConstraints15.weightx = 1;
        gridBagConstraints15.gridwidth = 5;
        gridBagConstraints15.fill = GridBagConstraints.BOTH;
        gridBagConstraints15.anchor = GridBagConstraints.WEST;
        gridBagConstraints15.gridy = 1;
        gridBagConstraints15.gridx = 0;
        this.add(jScrollPane1, gridBagConstraints15);


        // The JTable is given the sorter, not myTableModel, as its model.
        TableSorter sorter = new TableSorter(myTableModel);
        table = new JTable(sorter);
        table.setName("table");

        sorter.setTableHeader(table.getTableHeader());
        // sort the name column ascending
        sorter.setSortingStatus(0,1);

        TableColumn nameColumn = null;

        // The bound 3 equals PrivTableTableModel's column count. The name column prefers 150
        // pixels and each check-box column prefers 15.
        for (int i = 0; i < 3; i++) {
            nameColumn = (table.getColumnModel()).getColumn(i);
            if (i == 0) {
                nameColumn.setPreferredWidth(150);
            } else {
                nameColumn.setPreferredWidth(15);
            }
        }
        jScrollPane1.setViewportView(table);
    }


    /**
     * Package-private, so only code in this package can add rows or read the edited privileges.
     */
    PrivTableTableModel getTableModel() {
        return myTableModel;
    }
}
