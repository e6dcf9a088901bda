/*
 * Edits a table of user-defined extensions, where each row pairs a type chosen from four fixed
 * values with a file location picked through a shared file chooser. onEntry builds the table model
 * from the DBConfig map of type to locations, and onExit flattens the table back into that map.
 * Both conversions rely on the column order being type first and location second. Whenever the
 * model is replaced, the custom cell editors must be set again, because the table rebuilds its
 * columns from the new model.
 */
package oracle.dbtools.raptor.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.SquareIconButton;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.icons.OracleIcons;

public class ExtensionPanel extends DefaultTraversablePanel {
	private JTable _table;
	/**
	 * onEntry may replace this model, so code must read the field each time and not keep an
	 * earlier reference.
	 */
	private DefaultTableModel _model = new DefaultTableModel();
  private Component _comp;

	
	public ExtensionPanel() {

		init();

	}
	/**
	 * Because addRow swaps its arguments, each ExtColumn's type lands in column 0 and its name
	 * lands in column 1.
	 */
	public ExtensionPanel(List<ExtColumn> l) {
		init();
		for (ExtColumn e : l) {
			addRow(e.getName(), e.getType());
		}

	}
	public void setColumns(List<ExtColumn> l) {
		for (ExtColumn e : l) {
			addRow(e.getName(), e.getType());
		}
	}

	/**
	 * Groups the rows by type (column 0) and collects each location from column 1 in row order,
	 * dropping rows that have no type. For example, rows (REPORT,a), (REPORT,b) and (null,c) give
	 * {REPORT=[a,b]}.
	 */
	private Map<String,List<String>> modelToMap(DefaultTableModel tm) {
		Map<String,List<String>> ret = new HashMap<String,List<String>>();
		for (int r = 0; r < tm.getRowCount(); r++) {
			String type= (String)tm.getValueAt(r,0);
			String key = (String)tm.getValueAt(r,1);
			if (type != null) {
				List<String> l = ret.get(type);
				if (l == null) {
					l = new ArrayList<String>();
					ret.put(type,l);
				}
				l.add(key);
			}
		}
		return ret;
	}
	/**
	 * Does the reverse of modelToMap by expanding each type into one row per location, so rows
	 * follow the map's key iteration order.
	 */
	private DefaultTableModel mapToModel(Map<String,List<String>> map) {
		DefaultTableModel ret = new DefaultTableModel();
		ret.addColumn(Messages.getString("ExtensionPanel.0")); //$NON-NLS-1$
		ret.addColumn(Messages.getString("ExtensionPanel.1")); //$NON-NLS-1$
		for (String key: map.keySet()) {
			for (String val: map.get(key)) {
				ret.addRow(new Object[] {key,val});
			}
		}
		return ret;
	}

  @Override
  public void onEntry(TraversableContext ctx) {
	    DBConfig ec = DBConfig.getInstance(ctx);
	    DefaultTableModel m = mapToModel(ec.getExtensions());
	    // The loaded model is used only when its first column header equals this message.
	    // Otherwise the table keeps its current model and rows.
	    if (m.getColumnName(0).equals(Messages.getString("ExtensionPanel.2"))) { //$NON-NLS-1$
		    _model=m;
			_table.setModel(_model);
			_table.updateUI();
			// setModel makes the table recreate its columns, which drops the editors set in init,
			// so both editors are set again here.
			_table.getColumnModel().getColumn(0).setCellEditor(new TypeCellEditor());
			_table.getColumnModel().getColumn(1).setCellEditor(new URLCellEditor());		
	    }
  }

  @Override
  public void onExit(TraversableContext ctx) throws TraversalException {
	try {
	  if (_table.getCellEditor()!=null) // the special case of a cell being edited being the one clicked on to do the save
		  _table.getCellEditor().stopCellEditing();
	  // Once any pending edit is committed, the model is converted and stored. A failure is only
	  // printed, so a save error does not stop traversal.
	  DBConfig ec = DBConfig.getInstance(ctx);
	  ec.putExtensions(modelToMap(_model));
	} catch ( Exception ex ) {
		ex.printStackTrace();
	}
  }
  public void init() {
    setHelpID("f1_userdefinedextensions_html");    //$NON-NLS-1$
    setLayout(new GridBagLayout());

    JLabel lab = new JLabel();
    lab.setText(PreferencesArb.getString("EXT_WARN")); //$NON-NLS-1$
    add(lab, new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

    JScrollPane spane = new JScrollPane();
    add(spane, new GridBagConstraints(0,1,2,1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(10,5,0,0),0,0));
    
    // Adding the columns to the model after this point makes the table create matching columns.
    // Those columns must exist before the editors are set on columns 0 and 1 below.
    _table = new JTable(_model);

	_model.addColumn(Messages.getString("ExtensionPanel.4")); //$NON-NLS-1$
	_model.addColumn(Messages.getString("ExtensionPanel.5")); //$NON-NLS-1$
    
    spane.setViewportView(_table);

    
    JButton butt = new JButton();
    ResourceUtils.resButton(butt, Messages.getString("ExtensionPanel.6")); //$NON-NLS-1$
    butt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
    	// Adds a row with both cells null, and modelToMap skips that row until a type is chosen.
    	addRow(null,null);
      }});
    add(butt, new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,5,0,0),0,0));
    
    butt = new JButton();
    ResourceUtils.resButton(butt, Messages.getString("ExtensionPanel.7")); //$NON-NLS-1$
    butt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
    	// Removes the selected rows one at a time. Each pass stops the editor at the selected
    	// cell, removes the first selected row and reads the selection again, ending when no row
    	// is selected.
    	int row = _table.getSelectedRow();
    	int column = _table.getSelectedColumn();
    	while (row>-1) {
    		_table.getCellEditor(row, column).stopCellEditing();
        	_model.removeRow(row);
        	row = _table.getSelectedRow();
    	}
      }});
    add(butt, new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,5,0,0),0,0));
    
    _table.getColumnModel().getColumn(0).setCellEditor(new TypeCellEditor());
    TableColumn tcol = _table.getColumnModel().getColumn(1);
    _comp=this;
    tcol.setCellEditor(new URLCellEditor());
  }


  /**
   * val2 goes into column 0 (type) and val1 into column 1 (location), the reverse of the parameter
   * order.
   */
  public void addRow(String val1, String val2) {
	_model.addRow(new Object[] {val2,val1});
	_model.fireTableDataChanged();
  }
  public class TypeCellEditor extends AbstractCellEditor implements TableCellEditor {
	  /**
	   * The four fixed extension types offered in column 0. One combo box is reused for every
	   * edit.
	   */
	  JComponent component = new JComboBox(new DefaultComboBoxModel(new String[] {"REPORT", "ACTION", "EDITOR", "NAVIGATOR"}));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
	  
	  /**
	   * Selects the cell's current value in the combo box. The committed value is whatever is
	   * selected when editing stops.
	   */
	  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex) {
		 
		  ((JComboBox)component).getModel().setSelectedItem(value);
		 
		  return component;
	  }
	  public Object getCellEditorValue() {
		  return ((JComboBox)component).getModel().getSelectedItem();
	  }
  }
  public class URLCellEditor extends AbstractCellEditor implements TableCellEditor {
		JComponent component = null;
    JButton _editButton;
    JLabel _fileLabel;
    Object _value;
		
		/**
		 * Builds a new button and label for every edit and shows the current value, or empty text
		 * for null. Focus moves to the edit button after the current event, so it can be pressed
		 * from the keyboard at once.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int column) {
			
			_editButton = new SquareIconButton(OracleIcons.getIcon("edit.png"));
			_editButton.setMargin(new Insets(2,2,2,2));
		  _editButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				handleLocationEdit();
        // Runs after the dialog has closed, returning focus to the table only if the table is
        // visible.
        SwingUtilities.invokeLater(new Runnable(){
          @Override
          public void run() {
                      if (_table.isVisible()) {
                        _table.requestFocusInWindow();
                      }
            
          }
        });

			}; } );
			JPanel pan = new JPanel(new BorderLayout());		
			pan.setName("CustomCellEditor.Panel"+column);  //$NON-NLS-1$

			_value = value;
			_fileLabel = new JLabel(value!=null?value.toString():""); //$NON-NLS-1$
      pan.setBorder(BorderFactory.createLineBorder(Color.BLUE));
			pan.add("Center",_fileLabel); //$NON-NLS-1$

			pan.add("East",_editButton); //$NON-NLS-1$
			_editButton.setName("CustomCellEditor.EditButton"+column);  //$NON-NLS-1$

      _editButton.setFocusable(true);
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          _editButton.requestFocusInWindow();
          
        }});
			return pan;
		}
		public Object getCellEditorValue() {
			// The value is the cell's original value, or the path chosen while this cell was edited.
			return _value;
		}
    /**
     * On approval, stores the chosen file's path as the value and commits it to the table. On
     * cancel, the edit is cancelled and the cell keeps its old value. The label shows the chosen
     * URL, whose text can differ from the stored path.
     */
    private void handleLocationEdit() {
      if (getFileName()) {
        _value = _fileChooser.getSelectedFile().getPath();
        stopCellEditing();
        _fileLabel.setText(_lastUrl.toString());
      } else {
        cancelCellEditing();
      }
    }
	}
	/**
	 * Returns one ExtColumn per row of the current model, built from columns 0 and 1 in row order,
	 * and an empty table gives an empty list.
	 */
	public List<ExtColumn> getColumns() {
		List<ExtColumn> l = null;
		l = new ArrayList<ExtColumn>();
		for (int i=0;i<_table.getRowCount();i++) {
			l.add(new ExtColumn((String)_table.getModel().getValueAt(i,0),(String)_table.getModel().getValueAt(i,1)));
		}
		return l;
	}
  /**
   * Static, so the last approved location is shared by every panel and used as the chooser's
   * starting point.
   */
  private static URL _lastUrl;
  private static URLFileChooser _fileChooser = new URLFileChooser();
  /**
   * Opens the shared chooser at the last approved URL, or at the user's home directory the first
   * time. If the home path cannot form a URL, the chooser keeps its previous selection. Returns
   * true, and updates _lastUrl, only when the user approves.
   */
  private boolean getFileName() {
 
  if (_lastUrl==null) {
    try {
       String home = System.getProperty("user.home");  
       File f = new File(home);
      _fileChooser.setSelectedURL(f.toURI().toURL());
    } catch (MalformedURLException e) {
    }
  } else {
    _fileChooser.setSelectedURL(_lastUrl);
  }
    int response = _fileChooser.showOpenDialog(this);
    if (response == JFileChooser.APPROVE_OPTION) {
      _lastUrl =_fileChooser.getSelectedURL();
      return true;
    } else {
      return false;
    }
  }
}
