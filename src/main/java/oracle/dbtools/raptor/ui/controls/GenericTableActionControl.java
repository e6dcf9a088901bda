/*
 * Edits a list of Row objects in a table and reports the table as one list of strings per column.
 * Each row supplies and accepts its cell values by column index. TableActionControlModel copies
 * the rows and serves them to the JTable inside TableActionControlPanel. The panel's buttons call
 * back into TablePanelController, which adds, removes or moves rows through the model. buttonMask
 * decides which buttons appear: add and remove only with a RowFactory, the four move buttons only
 * when shuttle buttons are on. Moves rely on the table's single selection and restore it after
 * each model change.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class GenericTableActionControl<T> extends ActionControl {

  private TableActionControlPanel _ui;

  private JTable _table;

  private TableActionControlModel<T> _model;

  private int _visibleRows;

  /**
   * Creates rows for the add button. When it is null, the add and remove bits are never set in
   * buttonMask.
   */
  private RowFactory<T> _rowFactory;

  public interface RowFactory<T> {
    public Row<T> createRow(int selectedRow, TableActionControlModel<T> model);
  }

  /**
   * Initialized with the field, before the constructor body passes it to the panel.
   */
  private GenericTableActionControl<T>.TablePanelController tablePanelController = new TablePanelController();

  /**
   * One table row. Column indexes match positions in the model's column names, and the model asks
   * the row whether a cell may be edited.
   */
  public interface Row<T> {
    public T getValue(int columnIndex);

    public boolean isValueEditable(int columnIndex);

    public void setValue(int columnIndex, T value);
  }

  /**
   * Converts an edited cell value before the model stores it; see setValueAt.
   */
  public static interface CellFormat<T> {

    public T format(final Object value, final int column);
  }

  protected class TablePanelController implements TableActionControlPanel.TableActionControlPanelController {

    public void addButtonPressed(ActionEvent event) {
      // Get selected row
      Row<T> selectedRow = null;
      // Is -1 when no row is selected, and the new row then goes to the end.
      int selectedIndex = _table.getSelectedRow();
      if (selectedIndex >= 0) {
        selectedRow = _model.getRows().get(selectedIndex);
      }

      // Create new row
      Row<T> newRow = _rowFactory.createRow(selectedIndex, _model);

      // Add row to model
      if (selectedIndex >= 0) {
        // Inserts just below the selection: with row 2 selected, the new row becomes row 3. The
        // factory receives the same index, or -1 when nothing is selected.
        GenericTableActionControl.this._model.addRow(selectedIndex + 1, newRow);
      } else {
        GenericTableActionControl.this._model.addRow(newRow);
      }
    }

    public void removeButtonPressed(ActionEvent event) {
      // Does nothing when no row is selected.
      int selectedIndex = _table.getSelectedRow();
      if (selectedIndex >= 0)
        _model.removeRow(selectedIndex);
    }

    public void firstButtonPressed(ActionEvent e) {
      GenericTableActionControl.this.moveSelectionToFirst();
    }

    public void previousButtonPressed(ActionEvent e) {
      GenericTableActionControl.this.moveSelectionToPrevious();
    }

    public void nextButtonPressed(ActionEvent e) {
      GenericTableActionControl.this.moveSelectionToNext();
    }

    public void lastButtonPressed(ActionEvent e) {
      GenericTableActionControl.this.moveSelectionToLast();
    }

  }

  private boolean showShuttleButtons = false;
  private int buttonMask = 0;

  /**
   * All constructors chain to the last one. Without a row factory, no add or remove buttons
   * appear.
   */
  public GenericTableActionControl(Class<? extends T> baseClass, String name,
                                   List<String> columnNames, List<Row<T>> rows,
                                   int numVisibleRows) {
    this(baseClass, name, null, null, columnNames, rows, numVisibleRows);
  }

  public GenericTableActionControl(Class<? extends T> baseClass, String name,
                                   String title, List<String> columnNames,
                                   List<Row<T>> rows, int numVisibleRows) {
    this(baseClass, name, title, null, columnNames, rows, numVisibleRows);
  }

  public GenericTableActionControl(Class<? extends T> baseClass, String name,
                                   String title, RowFactory<T> rowFactory,
                                   List<String> columnNames, List<Row<T>> rows,
                                   int numVisibleRows) {
    this(baseClass, name, title, rowFactory, columnNames, null, rows,
         numVisibleRows, false);
  }

  public GenericTableActionControl(Class<? extends T> baseClass, String name,
                                   String title, RowFactory<T> rowFactory,
                                   List<String> columnNames,
                                   List<Class<? extends T>> columnClasses,
                                   List<Row<T>> rows, int numVisibleRows,
                                   boolean showShuttleButtons) {
    super(name, title);

    _rowFactory = rowFactory;
    _visibleRows = numVisibleRows;
    this.showShuttleButtons = showShuttleButtons;

    // The model copies the rows list, so later changes to the caller's list do not show in the
    // table.
    _model =
            new TableActionControlModel<T>(baseClass, columnNames, columnClasses, rows);
    _ui =
            new TableActionControlPanel(_model, tablePanelController, numVisibleRows);

    setSpringVertical(true);
    setFillVertical(true);

    _ui.setName("tableActionControlUI");

    _table = _ui.getTable();
    _table.setColumnSelectionAllowed(true);
    _table.setRowSelectionAllowed(true);
    // The add and move actions read only getSelectedRow, so they depend on single selection.
    _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // 0x3c sets four bits for the move buttons and 0x3 sets two bits for add and remove. A factory
    // plus shuttle buttons gives 0x3f.
    if (showShuttleButtons) {
      // first, previous, next and last buttons
      buttonMask |= 0x3c;
    }
    if (_rowFactory != null) {
      // add and remove buttons
      buttonMask |= 0x3;
    }
    _ui.setButtons(buttonMask);
  }

  public RowFactory<T> getRowFactory() {
    return _rowFactory;
  }

  public void setRows(List<Row<T>> rows) {
    _model.setRows(rows);
  }

  @Override
  public Value getValue() {
    Value val = new Value();

    List<String> columnNameList = _model.getColumnNames();
    // Builds one list per column, in column order, holding each row's value as a string or null.
    // Columns A and B over two rows give A -> [a1, a2] and B -> [b1, b2].
    for (int index = 0; index < columnNameList.size(); index++) {
      String columnName = columnNameList.get(index);

      ArrayList<String> valueList = new ArrayList<String>();
      for (Row row : _model.getRows()) {
        valueList.add(row.getValue(index) != null ?
                      ((row.getValue(index)).toString()) :
                      null);
      }

      val.addList(columnName, valueList);
    }

    return val;
  }

  @Override
  public TableActionControlPanel getUI() {
    return _ui;
  }

  public void setEditable(boolean editable) {
    _ui.setEnabled(editable);
  }

  /**
   * Enabling and editability are the same here: both just enable or disable the panel.
   */
  public void enableUI(boolean value) {
    this.setEditable(value);
  }

  public void setShowShuttleButtons(boolean showShuttleButtons) {
    this.showShuttleButtons = showShuttleButtons;
    // Only the move bits change; the add and remove bits stay. With a factory, turning shuttles on
    // takes 0x3 to 0x3f, and turning them off returns it to 0x3.
    if (showShuttleButtons) {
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
    this._ui.setTitle(title);
  }

  public void moveSelectionToFirst() {
    Row<T> selectedRow = null;
    int selectedIndex = _table.getSelectedRow();
    int selectedColumn = _table.getSelectedColumn();

    // Row 0 or no selection (-1) leaves the table unchanged.
    if (selectedIndex > 0) {
      Row row = _model.getRows().get(selectedIndex);
      _model.removeRow(row);

      _model.addRow(0, row);
      // Each model change fires a full data change, which clears the JTable's selection, so the
      // moved row is reselected in the same column.
      _table.changeSelection(0, selectedColumn, false, false);
    }
  }

  public void moveSelectionToPrevious() {
    Row<T> selectedRow = null;
    int selectedIndex = _table.getSelectedRow();
    int selectedColumn = _table.getSelectedColumn();

    if (selectedIndex > 0) {
      Row row = _model.getRows().get(selectedIndex);
      _model.removeRow(row);

      _model.addRow(selectedIndex - 1, row);
      _table.changeSelection(selectedIndex - 1, selectedColumn, false, false);
    }
  }

  public void moveSelectionToNext() {
    Row<T> selectedRow = null;
    int selectedIndex = _table.getSelectedRow();
    int selectedColumn = _table.getSelectedColumn();
    List rows = _model.getRows();

    // The last row and no selection are excluded, so selectedIndex + 1 is a valid insert position
    // after the removal.
    if ((selectedIndex >= 0) && (selectedIndex < rows.size() - 1)) {
      Row row = (Row) rows.get(selectedIndex);
      _model.removeRow(row);

      _model.addRow(selectedIndex + 1, row);
      _table.changeSelection(selectedIndex + 1, selectedColumn, false, false);
    }
  }

  public void moveSelectionToLast() {
    Row<T> selectedRow = null;
    int selectedIndex = _table.getSelectedRow();
    int selectedColumn = _table.getSelectedColumn();
    List rows = _model.getRows();

    if ((selectedIndex >= 0) && (selectedIndex < rows.size() - 1)) {
      Row row = (Row) rows.get(selectedIndex);
      _model.removeRow(row);

      // rows is the model's live list, so after the removal its size is one less. With 5 rows and
      // row 1 selected, the row is appended at index 4 and index 4 is selected.
      _model.addRow(rows.size(), row);
      _table.changeSelection(rows.size() - 1, selectedColumn, false, false);
    }
  }

  /**
   * Table model over Row objects with one class per column. Every cell read, write and editability
   * check is delegated to the row at that index.
   */
  public static class TableActionControlModel<T> extends AbstractTableModel {

    private final Class<? extends T> _baseClass;

    private List<String> _columnNames;

    private List<Class<? extends T>> _columnClasses;

    /**
     * The model's own copy of the rows, excluded from serialization. getRows hands out this list
     * itself, so edits made through it fire no table events.
     */
    private transient ArrayList<Row<T>> _rows;

    /**
     * Optional converter applied in setValueAt; while null, edited values are stored as given.
     */
    private CellFormat _cf;

    @SuppressWarnings("unchecked")
    public TableActionControlModel(Class<? extends T> baseClass,
                                   List<String> columnNames,
                                   List<Class<? extends T>> columnClasses,
                                   List<Row<T>> rows) {

      _baseClass = baseClass;
      _columnNames = columnNames;

      _rows = new ArrayList<Row<T>>(rows);

      _columnClasses = new ArrayList<Class<? extends T>>(_columnNames.size());

      // Column classes are taken from columnClasses in order, and any extras are ignored. The
      // remaining columns default to baseClass: three names and one class give [that class,
      // baseClass, baseClass].
      int i = 0;

      if (columnClasses != null) {
        for (int j = 0;
             (i < _columnNames.size()) && (j < columnClasses.size());
             i++, j++) {
          _columnClasses.add(columnClasses.get(j));
        }
      }

      for (; i < _columnNames.size(); i++) {
        _columnClasses.add(_baseClass);
      }
    }

    public TableActionControlModel(Class<? extends T> baseClass,
                                   List<String> columnNames, List<Row<T>> rows) {
      this(baseClass, columnNames, null, rows);
      _columnNames = columnNames;
      _rows = new ArrayList<Row<T>>(rows);
    }

    @SuppressWarnings("unused")
    public void setCellFormat(CellFormat cf) {
      _cf = cf;
    }

    public List<String> getColumnNames() {
      return _columnNames;
    }

    public List<Row<T>> getRows() {
      return _rows;
    }

    public void addRow(Row<T> row) {
      _rows.add(row);
      // Fires a full data change rather than an insert event, so the table refreshes all rows.
      fireTableDataChanged();
    }

    public void addRow(int index, Row<T> row) {
      _rows.add(index, row);
      fireTableDataChanged();
    }

    public void removeRow(Row<T> row) {
      _rows.remove(row);
      fireTableDataChanged();
    }

    public void removeRow(int index) {
      _rows.remove(index);
      fireTableDataChanged();
    }

    public void setRows(List<Row<T>> rows) {
      _rows = new ArrayList<Row<T>>(rows);
      // Fires a structure change, unlike the row edits, which tells listeners the columns may have
      // changed too.
      this.fireTableStructureChanged();
    }

    @SuppressWarnings("unchecked")
    public Class<? extends T> getColumnClass(int column) {
      // JTable uses the declared class of each column to choose renderers and editors.
      return (Class<T>) _columnClasses.get(column);
    }

    public String getColumnName(int column) {
      return _columnNames.get(column);
    }

    public int getColumnCount() {
      return _columnNames.size();
    }

    public int getRowCount() {
      return _rows.size();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Each row decides editability per column.
      return _rows.get(rowIndex).isValueEditable(columnIndex);
    }

    @SuppressWarnings("unchecked")//since I can't be sure that cellformat produces a type of Class<T>
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      if (_cf != null) {
        // The cast to T is erased and checks nothing at run time; the real check is the Class.cast
        // below.
        aValue = (T) _cf.format(aValue, columnIndex);
      }
      // cast throws ClassCastException when the value is not of the column's class, and passes
      // null through.
      _rows.get(rowIndex).setValue(columnIndex,
                                   getColumnClass(columnIndex).cast(aValue));
      fireTableCellUpdated(rowIndex, columnIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      return _rows.get(rowIndex).getValue(columnIndex);
    }
  }
}
