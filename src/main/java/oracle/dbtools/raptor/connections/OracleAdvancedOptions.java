/*
 * Edits Oracle connection options that have no field of their own: an OCI check box and a free
 * table of name and value pairs. Rows live in AdvancedOptionsModel; generateProperties writes each
 * row as a property whose key carries ADV_PROPERTIES_PREFIX, and updatePrompts rebuilds the rows
 * from the keys that carry it. The add and remove buttons and the table's selection listener
 * change the same model that these two methods read and fill.
 */
package oracle.dbtools.raptor.connections;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.border.SmallSquareButtonBorder;

public class OracleAdvancedOptions extends OracleOptionsPanel
{
  public static final String CONN_USE_OCI_KEY = "useOCI";
  public static final String ADV_PROPERTIES_PREFIX = "sqldev.advanced.";

  /**
   * Table model with two string columns backed by a list of two-element arrays, one array per row;
   * every cell can be edited.
   */
  private static class AdvancedOptionsModel extends AbstractTableModel
  {
    /**
     * Headers are looked up once, when the class is loaded.
     */
    private static String[] COLUMN = {ConnectionDialogArb.getString("ORACLE_ADVANCED_PROPERTY_NAME"),ConnectionDialogArb.getString("ORACLE_ADVANCED_PROPERTY_VALUE")};

    private List<String[]> rows = new ArrayList<String[]>();

    public String getColumnName(int column)
    {
      return COLUMN[column];
    }

    public int findColumn(String columnName)
    {
      return COLUMN[0].equals(columnName)?0:(COLUMN[1].equals(columnName)?1:-1);
    }

    public Class<?> getColumnClass(int i)
    {
      return String.class;
    }

    public int getRowCount()
    {
      return rows.size();
    }

    public int getColumnCount()
    {
      return COLUMN.length;
    }

    public Object getValueAt(int row, int column)
    {
      return rows.get(row)[column];
    }

    public boolean isCellEditable(int row, int column)
    {
      return true;
    }

    public void setValueAt(Object aValue, int row, int column)
    {
      String[] rowData = rows.get(row);
      // A null edit is stored as "", so generateProperties never passes null to
      // Properties.setProperty.
      rowData[column] = aValue!=null?aValue.toString():"";
      rows.set(row, rowData);
      fireTableCellUpdated(row, column);
    }

    void clearRows()
    {
      // Fires the delete event only when rows existed, since the range 0 to size-1 would be
      // invalid for an empty table.
      int lastRow = rows.size();
      if (lastRow > 0)
      {
        rows.clear();
        fireTableRowsDeleted(0, lastRow - 1);
      }
    }

    void addRow(String name, String value)
    {
      int indx = rows.size();
      rows.add(new String[] {name, value});
      fireTableRowsInserted(indx, indx);
    }

    void deleteRows(int indx0, int indx1)
    {
      // Removes from the highest index down, so earlier removals do not shift the rows still to be
      // removed.
      for (int i = indx1; i >= indx0; i--)
        rows.remove(i);
      fireTableRowsDeleted(indx0, indx1);
    }

    void setData(List<String[]> data)
    {
      rows.clear();
      rows.addAll(data);
      fireTableDataChanged();
    }
  }

  private AdvancedOptionsModel mdl = new AdvancedOptionsModel();
  private JCheckBox chkOCI = new JCheckBox();
  private JButton btnAdd = new JButton();
  private JButton btnRemove = new JButton();

  OracleAdvancedOptions()
  {
    super();
  }

  public void generateProperties(Properties p)
  {
    // useOCI is written only when checked; updatePrompts reads a missing key as false, since
    // Boolean.parseBoolean(null) is false.
    if (this.chkOCI.isSelected())
      p.setProperty("useOCI", Boolean.TRUE.toString());

    // add the advanced properties to the properties... (prepend the arbitrary name "sqldev.advanced.")
    for (int indx = 0; indx < this.mdl.getRowCount(); indx++)
    {
      String name = (String)this.mdl.getValueAt(indx, 0);
      String value = (String)this.mdl.getValueAt(indx, 1);
      // Row "fetchSize" with value "50" becomes "sqldev.advanced.fetchSize=50"; two rows with the
      // same name leave only the later value, and an empty name gives the bare prefix as key.
      p.setProperty(ADV_PROPERTIES_PREFIX+name, value);
    }
  }

  public void updatePrompts(Properties p)
  {
    boolean useOCI = Boolean.parseBoolean(p.getProperty("useOCI"));
    this.chkOCI.setSelected(useOCI);

    // Now the advanced properties (properties that start w/ "sqldev.advanced.")...
    List<String[]> rows = new ArrayList<String[]>();
    // stringPropertyNames also covers keys found only in the defaults of p; rows follow that set's
    // iteration order, not the order they were saved in.
    for (String key: p.stringPropertyNames())
    {
      if (key.startsWith(ADV_PROPERTIES_PREFIX))
      {
        if (p.getProperty(key)!=null){
          String value= p.getProperty(key);
          // Strips the prefix, so "sqldev.advanced.fetchSize" shows as row name "fetchSize".
          String name = key.substring(ADV_PROPERTIES_PREFIX.length());
          rows.add(new String[]{name,value});
        }
      }
    }
    this.mdl.setData(rows);
  }

  public void clear()
  {
    this.mdl.clearRows();
    this.chkOCI.setSelected(false);
  }

  public void setDefaultPrompts()
  {
    clear();
  }

  protected Component createUI()
  {
    JPanel box = LayoutControl.GBC.createPanel();

    final JTable tbl = new JTable(this.mdl);
    JScrollPane scroll = new JScrollPane(tbl);
    scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    tbl.setRowSelectionAllowed(true);
    tbl.setColumnSelectionAllowed(false);
    // Single-interval selection keeps the selected rows in one block, which is what the min and
    // max range passed to deleteRows assumes.
    tbl.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    tbl.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          // The remove button is enabled only while rows are selected, and is updated once the
          // selection stops changing.
          if (!e.getValueIsAdjusting())
            btnRemove.setEnabled(!((ListSelectionModel)e.getSource()).isSelectionEmpty());
        }
      });
    JTextField txt = new JTextField();
    // When the editor field loses focus, editing is ended so a typed value reaches the model
    // before the dialog reads it, and dropped if the editor has no value.
    txt.addFocusListener(new FocusListener(){
      public void focusLost(FocusEvent e) { // end editing
        CellEditor ed = tbl.getCellEditor();
        if ( ed != null ) {
          if ( ed.getCellEditorValue() != null ) {
            ed.stopCellEditing();
          } else {
            ed.cancelCellEditing();
          }
        }
      }
      public void focusGained(FocusEvent e) {}
    });

    // Every column reports String.class, so this editor serves both the name and the value cells.
    tbl.setDefaultEditor(String.class, new DefaultCellEditor(txt));

    box.add(scroll, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));

    Box btnBox = Box.createVerticalBox();
    this.btnAdd.setIcon(OracleIcons.getIcon("add.png"));
    this.btnAdd.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        // New rows start with empty name and value and are added at the bottom.
        mdl.addRow("", "");
      }
    });
    this.btnAdd.setBorder(new SmallSquareButtonBorder());

    this.btnRemove.setIcon(OracleIcons.getIcon("delete.png"));
    this.btnRemove.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ListSelectionModel sel = tbl.getSelectionModel();
          if (!sel.isSelectionEmpty())
            mdl.deleteRows(sel.getMinSelectionIndex(), sel.getMaxSelectionIndex());
        }
      });

    this.btnRemove.setBorder(new SmallSquareButtonBorder());
    btnBox.add(this.btnAdd);
    btnBox.add(this.btnRemove);
    btnBox.add(Box.createVerticalGlue());

    box.add(btnBox, LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.Y, LayoutControl.GBC.Spring.NONE));

    this.chkOCI.setText(ConnectionDialogArb.getString("ORACLE_ADVANCED_USE_OCI"));
    box.add(this.chkOCI, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));

    return box;
  }

  public String getLabel()
  {
    return ConnectionDialogArb.getString("ORACLE_ADVANCED_TAB");
  }
}
