/*
 * Shows a list of string rows in a table panel and returns each column's values, keyed by column
 * name, as its value. An inner table model owns the row list and is what the panel's JTable
 * displays. A controller receives the panel's button presses and edits that model using the
 * table's current selection. A button mask built in the constructor, and later changed by
 * setShowShuttleButtons, tells the panel which buttons to show: the move buttons when requested,
 * and the add and remove buttons only when a row factory is given.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class TableActionControl extends ActionControl {
	private TableActionControlPanel _ui;
	private JTable _table;
	private TableActionControlModel _model;
	private int _visibleRows;
	private RowFactory _rowFactory;
	private TablePanelController tablePanelController = new TablePanelController();
	private boolean showShuttleButtons = false;
	private int buttonMask = 0;
	private CellFormat _cellFormat;

	public TableActionControl(String name, List<String> columnNames, List<? extends Row> rows, int visibleRows) {
		this(name, null, null, columnNames, rows, visibleRows);
	}
	
	public TableActionControl(String name, String title, List<String> columnNames, List<? extends Row> rows, int visibleRows) {
		this(name, title, null, columnNames, rows, visibleRows);
	}
	
	public TableActionControl(String name, String title, RowFactory factory, List<String> columnNames, List<? extends Row> rows, int visibleRows) {
		this(name, title, factory, columnNames, rows, visibleRows, false);
	}
	
	public TableActionControl(String name, String title, RowFactory factory, List<String> columnNames, List<? extends Row> rows, int visibleRows, boolean showShuttleButtons) {
		super(name, title);
		_rowFactory = factory;
		_visibleRows = visibleRows;
		this.showShuttleButtons = showShuttleButtons;
		_model = new TableActionControlModel(columnNames, rows);
		_ui = new TableActionControlPanel(_model, tablePanelController, visibleRows);
		setSpringVertical(true);
		setFillVertical(true);
		_ui.setName("tableActionControlUI");

		_table = _ui.getTable();
		_table.setColumnSelectionAllowed(true);
		_table.setRowSelectionAllowed(true);
		// Single selection keeps getSelectedRow meaningful for the move, add and remove actions,
		// and allowing column selection lets the move methods keep the selected column when they
		// reselect the moved row.
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// 0x3c covers four bits and 0x3 the two below them; they do not overlap, so OR-ing them
		// shows both sets of buttons.
		if(showShuttleButtons) {
		    // shuttle (move) buttons
		    buttonMask = 0x3c;
		}
		
		if(_rowFactory != null) {
		    // add and remove buttons
		    buttonMask = buttonMask | 0x3;
        }
		
	    _ui.setButtons(buttonMask);
	}
	
	public void setCellFormat(CellFormat format) {
		_cellFormat = format;
	}
	
	public void setRows(List<? extends Row> rows) {
		_model.setRows(rows);
	}
	
	/**
	 * Builds one list per column by reading column i from every row, so each list follows the
	 * current row order.
	 */
	@Override
	public Value getValue() {
		Value value = new Value();
		List<String> columnNames = _model.getColumnNames();
		
		for(int i=0; i<columnNames.size(); i++) {
			String columnName = columnNames.get(i);
			ArrayList<String> values = new ArrayList<String>();
			
			for(Row row : _model.getRows()) {
				values.add(row.getValue(i));
			}
			
			value.addList(columnName, values);
		}
		
		return value;
	}

	@Override
	public Component getUI() {
		return _ui;
	}

	@Override
	public void setEditable(boolean editable) {
		_ui.setEnabled(editable);
	}
	
	@Override
	public void enableUI(boolean enabled) {
		setEditable(enabled);
	}

	/**
	 * Only the 0x3c bits are set or cleared, so the add and remove bits survive; for example, a
	 * mask of 0x3f turned off becomes 0x03, and 0x03 turned on becomes 0x3f.
	 */
	public void setShowShuttleButtons(boolean showShuttleButtons) {
		this.showShuttleButtons = showShuttleButtons;
		if(showShuttleButtons) {
			buttonMask |= 0x3c;
		} else {
			buttonMask &= ~0x3c;
		}

		_ui.setButtons(buttonMask);
	}	
	
	public boolean isShowShuttleButtons() {
		return showShuttleButtons;
	}

	public int getButtonMask() {
	    return buttonMask;
	}
	
	public void setTitle(String title) {
		_ui.setTitle(title);
	}

	private class TableActionControlModel extends AbstractTableModel {
		private List<String> _columnNames;
		private transient ArrayList<Row> _rows;

		public TableActionControlModel(List<String> columnNames,
				List<? extends Row> rows) {
		    _columnNames = columnNames;
    		_rows = new ArrayList(rows);
		}

		public List<String> getColumnNames() {
		    return _columnNames;
		}

		public List<Row> getRows() {
		    return _rows;
		}

        public void addRow(Row row) {
			_rows.add(row);
			fireTableDataChanged();
		}

        public void addRow(int index, Row row) {
            _rows.add(index, row);
            fireTableDataChanged();
        }

		public void removeRow(Row row) {
			_rows.remove(row);
			fireTableDataChanged();
		}

        public void removeRow(int index) {
            _rows.remove(index);
            fireTableDataChanged();
        }

		/**
		 * The list is copied so the model's own inserts and removals never touch the caller's
		 * list, and a structure change is fired rather than a data change so the table refreshes
		 * its columns as well.
		 */
		public void setRows(List<? extends Row> rows) {
			_rows = new ArrayList(rows);
			fireTableStructureChanged();
		}

		public void moveSelectionToFirst() {
            Row selectedRow = null;
            int rowIndex = _table.getSelectedRow();
            int columnIndex = _table.getSelectedColumn();

			// An index of 0 means the row is already first and -1 means nothing is selected; both
			// are left alone.
			if(rowIndex > 0) {
				Row row = getRows().get(rowIndex);
				removeRow(row);
				addRow(0, row);
				_table.changeSelection(0, columnIndex, false, false);
			}
		}

        public void moveSelectionToPrevious() {
            Row selectedRow = null;
            int rowIndex = _table.getSelectedRow();
            int columnIndex = _table.getSelectedColumn();

            if(rowIndex > 0) {
                Row row = getRows().get(rowIndex);
                removeRow(row);
                addRow(rowIndex - 1, row);
                _table.changeSelection(rowIndex - 1, columnIndex, false, false);
            }
		}

        public void moveSelectionToNext() {
            Row selectedRow = null;
            int rowIndex = _table.getSelectedRow();
            int columnIndex = _table.getSelectedColumn();
            List<Row> rows = getRows();

            // The upper bound excludes the last row and the lower bound excludes no selection;
            // with three rows and row 1 selected, the row is removed, reinserted at index 2 and
            // selected there.
            if(rowIndex >= 0 && rowIndex < rows.size()-1) {
                Row row = rows.get(rowIndex);
                removeRow(row);
                addRow(rowIndex + 1, row);
                _table.changeSelection(rowIndex + 1, columnIndex, false, false);
            }
		}

        public void moveSelectionToLast() {
            Row selectedRow = null;
            int rowIndex = _table.getSelectedRow();
            int columnIndex = _table.getSelectedColumn();
            List<Row> rows = getRows();

            if(rowIndex >= 0 && rowIndex < rows.size()-1) {
                Row row = rows.get(rowIndex);
                removeRow(row);
                // rows is the model's own list, so after the removal its size is one less and
                // inserting at that size appends the row; the size is then restored and size - 1
                // is the last index.
                addRow(rows.size(), row);
                _table.changeSelection(rows.size() - 1, columnIndex, false, false);
            }
		}
        
		public Class getColumnClass(int col) {
			return String.class;
		}

		public String getColumnName(int columnIndex) {
			return _columnNames.get(columnIndex).toString();
		}

		public int getColumnCount() {
			return _columnNames.size();
		}

		public int getRowCount() {
			return _rows.size();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return _rows.get(rowIndex).isValueEditable(columnIndex);
		}

		/**
		 * Any cell format is applied before the value is turned into a string and stored in the
		 * row, and only that cell is reported as updated.
		 */
		public void setValueAt(Object value, int row, int col) {
			if(_cellFormat != null)
				value = _cellFormat.format(value, col);
			_rows.get(row).setValue(col, value.toString());
			this.fireTableCellUpdated(row, col);
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return _rows.get(rowIndex).getValue(columnIndex);
		}		
	}
	
	private class TablePanelController implements TableActionControlPanel.TableActionControlPanelController {

		@Override
		public void addButtonPressed(ActionEvent e) {
			Row row = null;
			int index = _table.getSelectedRow();
			
			if(index >= 0)
				row  = _model.getRows().get(index);
			
            // With no selection the factory gets index -1 and a null current row; otherwise it
            // gets the selected index and row, and the new row goes directly below it.
            row = _rowFactory.createRow(index, row);
            
			if(index >= 0)
				_model.addRow(index + 1, row);
			else
				_model.addRow(row);
		}

		@Override
		public void removeButtonPressed(ActionEvent e) {
			// With nothing selected the index is -1 and no row is removed.
			int index = _table.getSelectedRow();
			
            if(index >= 0)
    			_model.removeRow(index);
		}

		@Override
		public void firstButtonPressed(ActionEvent e) {
	    	_model.moveSelectionToFirst();
		}

		@Override
		public void previousButtonPressed(ActionEvent e) {
	    	_model.moveSelectionToPrevious();
		}

		@Override
		public void nextButtonPressed(ActionEvent e) {
	    	_model.moveSelectionToNext();
		}

		@Override
		public void lastButtonPressed(ActionEvent e) {
	    	_model.moveSelectionToLast();
		}	
	}
	
	public interface CellFormat {
		Object format(Object value, int col);
	}
	
	public interface RowFactory {
	    Row createRow(int index, Row currentRow);
	}
	
	public interface Row {	    
		String getValue(int col);
		void setValue(int col, String value);
		boolean isValueEditable(int col);
	}
}
