/*
 * Shows a settings table with one row per connection key in column 0 and five tri-state columns,
 * and moves those states between the table and LicensingEditorConfig. onEntry turns the config's
 * map into rows through mapToModel. The user then edits single cells with CheckBoxCellEditor or
 * sets a whole column from its CheckBoxHeader, and onExit commits any open edit and writes the
 * rows back through modelToMap. init must run before any addRow call, because it is what creates
 * the shared _model.
 */
package oracle.dbtools.raptor.config;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.ui.TriStateCellEditor;
import oracle.javatools.ui.TriStateCheckBox;
import oracle.javatools.ui.TriStateTableRenderer;

public class LicensingEditorPanel extends DefaultTraversablePanel {
	private JTable _table;
	private DefaultTableModel _model;
	/**
	 * Model index of the last header column clicked, set by CheckBoxHeader on every header click,
	 * even one that changes nothing.
	 */
	private int _currentColumn;

	public LicensingEditorPanel(){
		init();
	}

	/**
	 * Rows are added after init, so _model already exists; each column's name goes to model column
	 * 0 and its type to column 1 through addRow(info, con).
	 */
	public LicensingEditorPanel(List<ExtColumn> columns){
		init();

		for (ExtColumn column : columns){
			addRow(column.getType(), column.getName());
		}
	}

	/**
	 * Appends to the current rows without clearing them, so a second call adds the same rows
	 * again.
	 */
	public void setColumns(List<ExtColumn> columns){
		for (ExtColumn column : columns){
			addRow(column.getType(), column.getName());
		}
	}

	/**
	 * Keys the map by the column 0 value and stores the states of columns 1 to 5 in that order;
	 * rows sharing a key append to one list, giving that key ten or more entries.
	 */
	private Map<String, List<TriStateCheckBox.State> > modelToMap(
			DefaultTableModel model) {
		Map<String, List<TriStateCheckBox.State>> map = new HashMap<String, List<TriStateCheckBox.State>>();
		for (int i = 0; i < model.getRowCount(); i++) {
			String con = (String) model.getValueAt(i, 0);
			TriStateCheckBox.State cm = (TriStateCheckBox.State) model.getValueAt(i, 1);
			TriStateCheckBox.State t = (TriStateCheckBox.State) model.getValueAt(i, 2);
			TriStateCheckBox.State d = (TriStateCheckBox.State) model.getValueAt(i, 3);
			TriStateCheckBox.State ac = (TriStateCheckBox.State) model.getValueAt(i, 4);
			TriStateCheckBox.State as = (TriStateCheckBox.State) model.getValueAt(i, 5);
			
			List<TriStateCheckBox.State> list = map.get(con);
			if (list == null) {
				list = new ArrayList<TriStateCheckBox.State>();
				map.put(con, list);
			}
			list.add(cm); 
			list.add(t);
            list.add(d);
            list.add(ac);
			list.add(as);
		}
		return map;
	}
	
	/**
	 * Builds _model only on the first call and refills it on later ones, handing back the same
	 * instance each time. A null map just empties the rows, which is how init gets an empty table.
	 */
	private DefaultTableModel mapToModel(Map<String, List<TriStateCheckBox.State> > map){
		if (_model == null) {
			_model = new DefaultTableModel() {
			    @Override
			    public Class getColumnClass(int column) {
			    	
			        try{
					    // The column class comes from row 0's value, so State columns pick up the
					    // tri-state renderer and editor registered in init; with no rows, or with
					    // column equal to getColumnCount, getValueAt throws
					    // ArrayIndexOutOfBoundsException and Object.class is returned.
					    if (column >= 0 && column <= this.getColumnCount()) {
					    	if (getValueAt(0, column) != null){
					    		return getValueAt(0, column).getClass();
					    	}
					        return Object.class; 
					    }
					    return Object.class; 
			        }
			        catch(java.lang.ArrayIndexOutOfBoundsException e){
			        	return Object.class;
			        }
			    }
			    
			    @Override
			    public boolean isCellEditable(int row, int column) {
			    	// Column 0 stays read-only, so the keys that modelToMap writes back are the
			    	// same keys that were loaded.
			    	if (column == 1 || column == 2 || column == 3 || column == 4  || column == 5) {
			             return true;
			        } else {
			             return false;
			        }
			    }
			};
			_model.addColumn(PreferencesArb.getString("LICENSING_CONNECTION_NAME"));
			_model.addColumn(PreferencesArb.getString("LICENSING_CHANGE_MGMT_PACK_SHORT"));
			_model.addColumn(PreferencesArb.getString("LICENSING_TUNING_PACK_SHORT"));
			_model.addColumn(PreferencesArb.getString("LICENSING_DIAGNOSTICS_PACK_SHORT"));
			_model.addColumn(PreferencesArb.getString("LICENSING_ADVANCED_COMPRESSION_SHORT"));
			_model.addColumn(PreferencesArb.getString("LICENSING_ADVANCED_SECURITY_SHORT"));
			// make a type check of the model 
			TriStateCheckBox.State bTrue = TriStateCheckBox.State.FALSE;
			// Both branches below remove every row, so this row never reaches the table.
			_model.addRow(new Object[] {"dummy",bTrue,bTrue,bTrue,bTrue,bTrue});

		}
		if (map != null){
			boolean changed = false;
			while (_model.getRowCount() > 0) _model.removeRow(0);
			// vals is filled in list order, so list entry 0 lands in column 1 and entry 4 in
			// column 5.
			TriStateCheckBox.State[] vals = new TriStateCheckBox.State [5];
			int index;
			// Row order follows the map's keySet iteration order.
			for (String con : map.keySet()){
				index = 0;
				for (TriStateCheckBox.State b : map.get(con)){
					vals[index++] = b;
					changed = true;
				}
				_model.addRow(new Object[] {con, vals[0], vals[1], vals[2], vals[3], vals[4]});

			}
			// changed is true only if at least one state was copied; with an empty map, only the
			// removeRow events are fired.
			if (changed) {
				_model.fireTableDataChanged();
			}
		} else {
			while (_model.getRowCount() > 0) _model.removeRow(0);
		}
		return _model;
	}


	@Override
	public void onEntry(TraversableContext context) {
		LicensingEditorConfig config = LicensingEditorConfig.getInstance(context);
		// mapToModel returns the model the table already holds, so the columns and the header
		// renderers attached in init stay in place while the rows are replaced.
		_table.setModel(mapToModel(config.getAllElements()));
		_table.updateUI();
	}

	@Override
	public void onExit(TraversableContext context) throws TraversalException {
		// Commits an open editor so its value reaches _model before modelToMap reads it; otherwise
		// the last cell being edited would be lost.
		if (_table.getCellEditor() != null) {
			_table.getCellEditor().stopCellEditing();
		}		
		LicensingEditorConfig config = LicensingEditorConfig.getInstance(context);
		config.putAllElements(modelToMap(_model));
	}

	public void init() {
		setHelpID("f1_idedidesetlicensing_html");
		setLayout(new GridBagLayout());
		JLabel desLabel = new JLabel();
		desLabel.setText(PreferencesArb.getString("LICENSING_EDITOR_DES"));

        JPanel lpanel = new JPanel();
		// Grid rows 0, 2 and 3 hold the label, the empty flow panel and the scroll pane; only the
		// pane has weights of 1.0 with BOTH, so it takes all extra space.
		add(desLabel, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				 new Insets(0, 0, 0, 0), 0, 0));
		lpanel.setLayout(new FlowLayout());
		add(lpanel, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				  new Insets(0, 0, 0, 0), 0, 0));

		String[] colNames = { PreferencesArb.getString("LICENSING_CONNECTION_NAME"), 
				PreferencesArb.getString("LICENSING_CHANGE_MGMT_PACK_SHORT"),
				PreferencesArb.getString("LICENSING_TUNING_PACK_SHORT"),
				PreferencesArb.getString("LICENSING_DIAGNOSTICS_PACK_SHORT"),
				PreferencesArb.getString("LICENSING_ADVANCED_COMPRESSION_SHORT"),
				PreferencesArb.getString("LICENSING_ADVANCED_SECURITY_SHORT")};

		// mapToModel(null) creates _model here, before any addRow can run.
		_table = new JTable( mapToModel(null) ){
			@Override
			public void columnMoved(javax.swing.event.TableColumnModelEvent e) {
				// if column is started to move when editing -> editing will be cancelled
				// avoid this.
				if (isEditing()){
					cellEditor.stopCellEditing();
				}
			    super.columnMoved(e);
			}
			
			@Override
			public void columnMarginChanged(javax.swing.event.ChangeEvent e) {
			 	// if column is started to move when editing -> editing will be cancelled
				// avoid this.
				if (isEditing()){
					cellEditor.stopCellEditing();
				}
			    super.columnMarginChanged(e);
			}
		};

		// With sorting, view rows differ from model rows; the header fill loops over view rows,
		// which still reaches every row.
		_table.setAutoCreateRowSorter(true);
		// Keyed on State.class; this applies because getColumnClass reports the class of row 0's
		// value.
		_table.setDefaultEditor(TriStateCheckBox.State.class, new CheckBoxCellEditor());
		_table.setDefaultRenderer(TriStateCheckBox.State.class, new TriStateTableRenderer());
		
		_table.getColumnModel().getColumn(0).setCellRenderer( new DefaultTableCellRenderer(){
			@Override
			public java.awt.Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				// Only the shown text goes through Connections.getDisplayName; the model keeps the
				// raw key.
				return super.getTableCellRendererComponent(table, Connections.getDisplayName((String)value), isSelected, hasFocus, row,
						column);
			}
		});
		
		javax.swing.table.TableColumn dc = _table.getColumnModel().getColumn(1);
        CheckBoxHeader cb = new CheckBoxHeader(PreferencesArb.getString("LICENSING_CHANGE_MGMT_PACK_SHORT"));
        cb.setToolTipText(PreferencesArb.getString("LICENSING_CHANGE_MGMT_PACK"));
		// Each header listener is added to the whole header, so every click reaches all five
		// listeners, and handleClickEvent filters by column.
		_table.getTableHeader().addMouseListener(cb);
        dc.setHeaderRenderer(cb);
		
		dc = _table.getColumnModel().getColumn(2);
        cb = new CheckBoxHeader(PreferencesArb.getString("LICENSING_TUNING_PACK_SHORT"));
        cb.setToolTipText(PreferencesArb.getString("LICENSING_TUNING_PACK"));
		_table.getTableHeader().addMouseListener(cb);
        dc.setHeaderRenderer(cb);
		
		dc = _table.getColumnModel().getColumn(3);
        cb = new CheckBoxHeader(PreferencesArb.getString("LICENSING_DIAGNOSTICS_PACK_SHORT"));
        cb.setToolTipText(PreferencesArb.getString("LICENSING_DIAGNOSTICS_PACK"));		
		_table.getTableHeader().addMouseListener(cb);
        dc.setHeaderRenderer(cb);
        
		dc = _table.getColumnModel().getColumn(4);
        cb = new CheckBoxHeader(PreferencesArb.getString("LICENSING_ADVANCED_COMPRESSION_SHORT"));
        cb.setToolTipText(PreferencesArb.getString("LICENSING_ADVANCED_COMPRESSION"));		
		_table.getTableHeader().addMouseListener(cb);
        dc.setHeaderRenderer(cb);
        
		dc = _table.getColumnModel().getColumn(5);
        cb = new CheckBoxHeader(PreferencesArb.getString("LICENSING_ADVANCED_SECURITY_SHORT"));
        cb.setToolTipText(PreferencesArb.getString("LICENSING_ADVANCED_SECURITY"));
		_table.getTableHeader().addMouseListener(cb);        
        dc.setHeaderRenderer(cb);
		
		// colNames is used here only for its length of six. Widths are 110 for column 0, 140 for
		// column 1, 120 for column 4 and 90 for the rest, set as both minimum and preferred.
		for (int i = 0; i < colNames.length; i++) {
			int size = 90;
			if (i == 0){
				size = 110;
			}
			if (i == 1){
				size = 140;
			}
			if (i == 4){
				size = 120;
			}
			_table.getColumnModel().getColumn(i).setMinWidth(size);
			_table.getColumnModel().getColumn(i).setPreferredWidth(size);
		}
		
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane pane = new JScrollPane(_table);
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(pane, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));
		
		
		pane.addComponentListener(new ComponentListener () {
			@Override
			public void componentResized(ComponentEvent arg0) {	
				// The widths sum to 110+140+90+90+120+90 = 640; a pane 500 wide keeps them fixed
				// and scrolls horizontally, while a pane 800 wide stretches all columns to fill
				// it.
				if (arg0.getComponent().getWidth() < _table.getPreferredSize().getWidth()){
					_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				} else {
					_table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				}
			}

			@Override
			public void componentMoved(ComponentEvent arg0) {
			}

			@Override
			public void componentShown(ComponentEvent arg0) {
			}

			@Override
			public void componentHidden(ComponentEvent arg0) {
			}		
		});
	}

	/**
	 * con fills column 0 and info fills column 1; columns 2 to 5 stay null.
	 */
	public void addRow(String info, String con){

		_model.addRow( new Object[]{con, info});
		_model.fireTableDataChanged();
	}

	/**
	 * con, s1 and s2 fill columns 0 to 2; columns 3 to 5 stay null.
	 */
	public void addRow(String con, String s1, String s2){
		_model.addRow( new Object[]{con, s1, s2});
		_model.fireTableDataChanged();
	}
	/**
	 * One checkbox instance serves every edited cell, and JTable stores whatever
	 * getCellEditorValue returns into the model.
	 */
	private class CheckBoxCellEditor extends TriStateCellEditor {
	
		protected TriStateCheckBox triStateCheckBox = new TriStateCheckBox();
		public CheckBoxCellEditor(){
			super();
			triStateCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
			triStateCheckBox.setCanUserSetPartial(true);
			triStateCheckBox.setDirection(true);

		}
		
		@Override
		public java.awt.Component getTableCellEditorComponent(JTable arg0, Object arg1, boolean arg2, int arg3, int arg4) {
			// A value that is not a State leaves the checkbox showing the state of the previously
			// edited cell.
			if (arg1 instanceof TriStateCheckBox.State) {
				triStateCheckBox.setState((TriStateCheckBox.State) arg1);
			}
			// The table's String renderer supplies the selection-aware colours; a PARTIAL state is
			// drawn in red instead.
			java.awt.Component comp = arg0.getDefaultRenderer(String.class).getTableCellRendererComponent(arg0, arg1, arg2, false, arg3, arg4);
			if (comp != null) {
				if (triStateCheckBox.getState().equals(TriStateCheckBox.State.PARTIAL)) {
					triStateCheckBox.setForeground(Color.RED);
				} else {
					triStateCheckBox.setForeground(comp.getForeground());
				}
				triStateCheckBox.setBackground(comp.getBackground());
			}
			return triStateCheckBox;
		}
		
		public Object getCellEditorValue() {
			
			return triStateCheckBox.getState();
		}
	}
	/*
	 * Build the Array for the JTable
	 */
	public Object[][] convertDataIntoArray(Map<String, List<Boolean> > map){
		// Each row holds the key in slot 0 and the booleans in slots 1 onward, so only lists of up
		// to three entries fit; rows follow keySet order.
		Object[][] tabData = new Object[map.size()][4];
		int i = 0;
		int j = 0;
		for (String con : map.keySet()){
			j = 1;
			tabData[i][0] = con;
			for (Boolean b : map.get(con)){
				tabData[i][j] = b;
				j++;
			}
			i++;
		}
		return tabData;
	}
	
	/**
	 * Reads the model in model order, using the table's row count, and passes column 0 (filled
	 * from getName by the constructors) first and column 1 (from getType) second.
	 */
	public List<ExtColumn> getColumns() {
		List <ExtColumn> ret = null;
		List <ExtColumn> li = new ArrayList<ExtColumn>();
		for (int i= 0; i < _table.getRowCount(); i++){
			li.add(new ExtColumn((String)_table.getModel().getValueAt(i, 0), (String)_table.getModel().getValueAt(i, 1)));
		}
		ret = li;
		return ret;
	}

	
	/**
	 * Paints a header cell as a tri-state box with the column's label and, when clicked, sets that
	 * state on every row of its column.
	 */
	class CheckBoxHeader extends TriStateCheckBox implements TableCellRenderer, MouseListener {
		protected CheckBoxHeader rendererComponent;
		protected int column;
		protected boolean mousePressed = false;
		String colName;
		public CheckBoxHeader(String arg) {
			rendererComponent = this;
            colName = arg;
    		setCanUserSetPartial(true);
    		setDirection(true);


		}
		
		public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int col) {
			   if (table != null) {
	                JTableHeader header = table.getTableHeader();
	                if (header != null) {
	                	rendererComponent.setForeground(header.getForeground());
	                	rendererComponent.setBackground(header.getBackground());
	                	rendererComponent.setFont(header.getFont());
	                }
			   }
			// The column recorded while painting is a view index; handleClickEvent compares it
			// with the clicked view column so that only the matching header acts.
			setColumn(col);
			rendererComponent.setText(colName);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));

			return rendererComponent;
		}

		   protected void setColumn(int column) {
			   this.column = column;
		   }
		   public int getColumn() {
			   return column;
		   }

		   protected void handleClickEvent(MouseEvent e) {
			   JTable jtab = ((JTableHeader) e.getSource()).getTable();
			   // Outside any column, getColumnIndexAtX gives -1 and the conversion keeps -1, which
			   // the check below rejects. If model column 4 is dragged to view position 2, a click
			   // there gives viewCol 2 and col 4, and the states go to view column 2.
			   int viewCol = jtab.getColumnModel().getColumnIndexAtX(e.getX());
			   int col = jtab.convertColumnIndexToModel(viewCol);
			   TriStateCheckBox.State newState;
			   _currentColumn = col;
			   if (viewCol == this.column && e.getClickCount() == 1 && col != -1) {
				   // doClick advances this box's own state, which is then copied into every row of
				   // the column.
				   doClick();
				   newState = getState();
				   // JTable.setValueAt expects a view column index
				   int targetCol = _table.convertColumnIndexToView(_currentColumn);
				   for (int r = 0; r < _table.getRowCount(); r++){
					   _table.setValueAt(newState, r, targetCol);
				   }
			   }

		   }

		   public void mouseClicked(MouseEvent e) {
			   // Repaints the header so the changed box state is drawn.
			   handleClickEvent(e);
			   ((JTableHeader) e.getSource()).repaint();
		   }
		   public void            mousePressed(MouseEvent e) {}
		   public void                   mouseReleased(MouseEvent e) {}
		   public void                   mouseEntered(MouseEvent e) {}
		   public void                   mouseExited(MouseEvent e)  {}
		}
}
