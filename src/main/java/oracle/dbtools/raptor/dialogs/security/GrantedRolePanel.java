/*
 * Builds a Swing panel that lists roles in an editable table and offers bulk buttons above it.
 * RoleTableTableModel wraps a list of GrantedRoleObject rows. Each cell edit goes through
 * setValueAt into the row object, whose setters may change other flags; the model then fires
 * update events for those cells as well. The define8i flag decides whether the Default column and
 * its two buttons exist. The JTable views the model through a TableSorter set to column 0. Code in
 * the same package reaches the model through getTableModel to add rows and read the edited state.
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

public class GrantedRolePanel extends JPanel {
    /**
     * Created in the constructor rather than at declaration, because its column set depends on the
     * define8i argument.
     */
    private RoleTableTableModel myTableModel;
    private JTable table;
    private static final long serialVersionUID = 1L;

    /**
     * The column index constants are fixed. When define8i is false only three names exist, so
     * getColumnCount returns 3 and DEFAULT_INDEX lies past the visible columns.
     */
    class RoleTableTableModel extends AbstractTableModel {
    
			private static final long serialVersionUID = 1L;
			public static final int NAME_INDEX = 0;
        public static final int GRANTED_INDEX = 1;
        public static final int ADMIN_INDEX = 2;
        public static final int DEFAULT_INDEX = 3;
        /**
         * The length of this array (4 or 3) is the model's column count. getColumnName indexes it
         * directly, so an index past its end throws ArrayIndexOutOfBoundsException.
         */
        private final String[] COLUMN_NAMES; 
        /**
         * The model's rows, in insertion order. Every row index the model receives is an index
         * into this list.
         */
        protected List<GrantedRoleObject> dataVector = new ArrayList<GrantedRoleObject>();

        public RoleTableTableModel(boolean define8i) {
            if(define8i){
                COLUMN_NAMES = new String[] {
                    SecurityArb.getString("ROLE_NAME_LABEL"),
                    SecurityArb.getString("GRANTED_LABEL"),
                    SecurityArb.getString("ADMIN_LABEL"),
                    SecurityArb.getString("DEFAULT_LABEL")
                };
            } else {
                COLUMN_NAMES = new String[]{
                    SecurityArb.getString("ROLE_NAME_LABEL"),
                    SecurityArb.getString("GRANTED_LABEL"),
                        SecurityArb.getString("ADMIN_LABEL")

                };

            }
        }

        public String getColumnName(int modelIndex) {
            return COLUMN_NAMES[modelIndex];
        }

        /**
         * The name column is read-only; every other column is editable.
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
         * Returning Boolean.class lets JTable use its default check-box renderer and editor for
         * the flag columns. Unknown indexes fall back to String.
         */
        public Class<?> getColumnClass(int modelIndex) {
            switch (modelIndex) {
            case NAME_INDEX:
                return String.class;
            case GRANTED_INDEX:
            case ADMIN_INDEX:
            case DEFAULT_INDEX:
                return Boolean.class;
            default:
                return String.class;
            }
        }

        /**
         * Indexes dataVector directly; an index outside 0..size-1 throws
         * IndexOutOfBoundsException.
         */
        public GrantedRoleObject getRowObject(int row) {return dataVector.get(row);}
        
        /**
         * Returns the live list, not a copy, so callers read the edited flags straight from the
         * row objects.
         */
        public List<GrantedRoleObject> getData(){
            return dataVector;
        }

        /**
         * The flag getters return boolean, which is autoboxed to Boolean to match getColumnClass.
         * An unknown column yields a plain new Object.
         */
        public Object getValueAt(int rowIndex, int modelIndex) {
            Object obj;
            GrantedRoleObject rowObject = dataVector.get(rowIndex);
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
            case DEFAULT_INDEX:
                obj = rowObject.isDef();
                break;
            default:
                obj = new Object();
            }
            return obj;
        }

        /**
         * aValue must be a Boolean for the flag columns, or the cast throws ClassCastException.
         * When the row object's setter changes other flags, the model also fires updates for those
         * cells. Example: on a row with granted=false, setting Admin to TRUE makes setAdmin set
         * granted=true, so the Granted cell is fired, then the Admin cell.
         */
        public void setValueAt(Object aValue, int rowIndex, int modelIndex) {
            GrantedRoleObject rowObject = dataVector.get(rowIndex);
            switch (modelIndex) {
            case GRANTED_INDEX:
                rowObject.setGranted(((Boolean)aValue).booleanValue());

                // Unchecking Granted has already cleared admin and default in the row object, so
                // those two cells must be repainted.
                if(aValue.equals(Boolean.FALSE)){
                    fireTableCellUpdated(rowIndex,ADMIN_INDEX);
                    fireTableCellUpdated(rowIndex,DEFAULT_INDEX);    
                }
                break;
            case ADMIN_INDEX:
                rowObject.setAdmin(((Boolean)aValue).booleanValue());
                if(aValue.equals(Boolean.TRUE)){
                    fireTableCellUpdated(rowIndex,GRANTED_INDEX);
                }
                break;
            case DEFAULT_INDEX:
                rowObject.setDef(((Boolean)aValue).booleanValue());
                if(aValue.equals(Boolean.TRUE)){
                    fireTableCellUpdated(rowIndex,GRANTED_INDEX);
                }
                break;
            }
            // Fired for every call, including for the read-only name column, after any cascaded
            // cells.
            fireTableCellUpdated(rowIndex, modelIndex);

        }

        public int getRowCount() {
            return dataVector.size();
        }

        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        /**
         * Rows are added with original=false, so oGranted is false. Any role added as granted
         * reports doGrant() true, and doRevoke() is never true for these rows. The insert event
         * covers only the new last index; for example, a list size of 5 after the add fires row 4.
         */
        public void addRow(String rolename, Boolean bGranted, Boolean bAdmin, Boolean bDefault) {
            dataVector.add(new GrantedRoleObject(rolename,bGranted,bAdmin,bDefault,false));
            fireTableRowsInserted(dataVector.size()-1, dataVector.size()-1);
        }

    }



    public GrantedRolePanel(boolean define8i) {
    				super();
    				// The model must exist before the button listeners and the column loop below
    				// use it.
    				myTableModel = new RoleTableTableModel(define8i);
    				HelpSystem.getHelpSystem().registerTopic(this, "f1_userdialogrole_html");

        GridBagLayout gridBagLayout1 = new GridBagLayout();

        this.setLayout(gridBagLayout1);
        JButton grantAllButton = new JButton();
        grantAllButton.setName("grantAllButton");
        // Goes through setValueAt for each model row, so each change fires table events and every
        // row ends up granted.
        grantAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i=0;i<myTableModel.getRowCount();i++){
                    myTableModel.setValueAt(Boolean.TRUE,i,RoleTableTableModel.GRANTED_INDEX);
                }
            }
        });

        grantAllButton.setMargin(new Insets(2, 3, 2, 3));
        grantAllButton.setText(SecurityArb.getString("GRANT_ALL_BUTTON"));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        // Only the first button gets left padding; the other buttons use default constraints.
        gridBagConstraints1.insets = new Insets(5, 10, 5, 0);
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridx = 0;
        this.add(grantAllButton, gridBagConstraints1);
        JButton revokeAllButton = new JButton();
        revokeAllButton.setName("revokeAllButton");
        // Unchecking Granted on each row also clears its admin and default flags through
        // setGranted.
        revokeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i=0;i<myTableModel.getRowCount();i++){
                    myTableModel.setValueAt(Boolean.FALSE,i,RoleTableTableModel.GRANTED_INDEX);
                }
            }
        });


        revokeAllButton.setMargin(new Insets(2, 3, 2, 3));
        revokeAllButton.setText(SecurityArb.getString("REVOKE_ALL_BUTTON"));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridx = 1;
        this.add(revokeAllButton, gridBagConstraints2);
        JButton adminAllButton = new JButton();
        adminAllButton.setName("adminAllButton");
        // Setting admin on each row also grants that role through setAdmin.
        adminAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i=0;i<myTableModel.getRowCount();i++){
                    myTableModel.setValueAt(Boolean.TRUE,i,RoleTableTableModel.ADMIN_INDEX);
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
        // Clears only the admin flag; each role's granted and default flags stay as they were.
        adminNoneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i=0;i<myTableModel.getRowCount();i++){
                    myTableModel.setValueAt(Boolean.FALSE,i,RoleTableTableModel.ADMIN_INDEX);
                }
            }
        });

        adminNoneButton.setMargin(new Insets(2, 3, 2, 3));
        adminNoneButton.setText(SecurityArb.getString("ADMIN_NONE_BUTTON"));
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.gridx = 3;
        this.add(adminNoneButton, gridBagConstraints4);

        // The two Default buttons are added only when the model has the Default column.
        if(define8i){

            JButton defaultAllButton = new JButton();
            defaultAllButton.setName("defaultAllButton");
            // Setting default on each row also grants that role through setDef.
            defaultAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    for (int i=0;i<myTableModel.getRowCount();i++){
                        myTableModel.setValueAt(Boolean.TRUE,i,RoleTableTableModel.DEFAULT_INDEX);
                    }
                }
            });

            defaultAllButton.setMargin(new Insets(2, 3, 2, 3));
            defaultAllButton.setText(SecurityArb.getString("DEFAULT_ALL_BUTTON"));
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.gridy = 0;
            gridBagConstraints5.gridx = 4;
            this.add(defaultAllButton, gridBagConstraints5);

            JButton defaultNoneButton = new JButton();
            defaultNoneButton.setName("defaultNoneButton");
            // Clears only the default flag on each row; granted is kept.
            defaultNoneButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    for (int i=0;i<myTableModel.getRowCount();i++){
                        myTableModel.setValueAt(Boolean.FALSE,i,RoleTableTableModel.DEFAULT_INDEX);
                    }
                }
            });

            defaultNoneButton.setMargin(new Insets(2, 3, 2, 3));
            defaultNoneButton.setText(SecurityArb.getString("DEFAULT_NONE_BUTTON"));
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridy = 0;
            gridBagConstraints6.gridx = 5;
            this.add(defaultNoneButton, gridBagConstraints6);
        }


        // Placed on grid row 1 below the buttons and spanning 7 columns. Its weights and BOTH fill
        // give it all extra space when the panel is resized.
        JScrollPane jScrollPane1 = new JScrollPane();
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.insets = new Insets(0, 10, 10, 10);
        gridBagConstraints15.weightx = 1;
        gridBagConstraints15.weighty = 1;
        gridBagConstraints15.fill = GridBagConstraints.BOTH;
        gridBagConstraints15.gridwidth = 7;
        gridBagConstraints15.gridy = 1;
        gridBagConstraints15.gridx = 0;
        this.add(jScrollPane1, gridBagConstraints15);


        // The JTable is given the sorter, not myTableModel, as its model.
        TableSorter sorter = new TableSorter(myTableModel);
        table = new JTable(sorter);
        table.setName("table");

        // The table's header is handed to the sorter, then column 0 gets sorting status 1.
        sorter.setTableHeader(table.getTableHeader());
        // sort the name column ascending
        sorter.setSortingStatus(0,1);

        TableColumn spanColumn = null;

        // Loops over the model's own column count (3 or 4), so it matches the columns the table
        // created. The name column prefers 150 pixels and each check-box column prefers 15.
        for (int i = 0; i < myTableModel.COLUMN_NAMES.length; i++) {

            spanColumn = (table.getColumnModel()).getColumn(i);
            if (i == 0) {
                spanColumn.setPreferredWidth(150);
            } else {
                spanColumn.setPreferredWidth(15);
            }
        }
        
        jScrollPane1.setViewportView(table);
    }


    /**
     * Package-private, so only code in this package can add rows or read the edited grants.
     */
    RoleTableTableModel getTableModel() {
        return myTableModel;
    }
}
