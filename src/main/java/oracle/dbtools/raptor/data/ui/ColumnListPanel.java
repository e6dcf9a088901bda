/*
 * Shows the source columns of a load file in a scrolled list, with a wrapped status area below
 * that shows the validation status of the selected column. onEntry takes the ImportProperties from
 * the context, builds one LoadFieldValidator per load file field, and stores the array back under
 * ImportKeys.VALIDATORS. The reset and selection methods then rerun tests on that array. The
 * selection methods look up a validator by the selected column's source column ID, so they need
 * onEntry to have run, a selection to exist, and that ID to be below the field count.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.validators.LoadFieldValidator;
import oracle.ide.panels.TraversableContext;

public class ColumnListPanel extends JPanel {

  private static final long serialVersionUID = -10394687240089213L;

  public ColumnListPanel() {
		// The 16-pixel vertical gap separates the column list in the centre from the status area
		// in the south.
		super(new BorderLayout(0, 16));
		scrColumns.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// The renderer gets the import properties only when onEntry runs.
		lstColumns.setCellRenderer(_colRenderer);
		scrColumns.getViewport().add(lstColumns, null);
		setBorder(BorderFactory.createTitledBorder(DataImportArb.getString("DATA_MAPPING_SRC_COLUMNS")));
		add(scrColumns, BorderLayout.CENTER);
		
		_statusScroll.setBorder(BorderFactory.createTitledBorder(ImportResources.getString("PREREQ_CHECK_HEADING_STATUS")));
		_statusScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		_statusScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Word wrapping lets the status area work without a horizontal scroll bar.
		_statusText.setLineWrap(true);
		_statusText.setWrapStyleWord(true);
		_statusScroll.getViewport().add(_statusText, null);
		add(_statusScroll, BorderLayout.SOUTH);
	}

    protected void onEntry(TraversableContext tc) {
        _iProps = (ImportProperties)tc.get("IMPORT_PROPERTIES");
        LoadFile loadFile = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE);
        _loadFile = loadFile;
        // Index i of the array holds the validator for field i, which is why lookups by source
        // column ID land on the right validator.
        _validators = new LoadFieldValidator[_loadFile.getFieldCount()];
        for (int i = 0; i < loadFile.getFieldCount(); i++) {
            _validators[i] = new LoadFieldValidator(_iProps, loadFile.getField(i));
        }
        // The array is put back into the shared properties, so code that reads
        // ImportKeys.VALIDATORS sees these same validators.
        _iProps.put(ImportKeys.VALIDATORS, _validators);
        _colRenderer.setProperties(_iProps);
    }


    /**
     * Rerun all tests on the validators of columns that are loaded
     */
    public void resetValidators() {
        for (int c = 0; c < _validators.length; c++) {
            // Only fields marked for loading are retested. A skipped field keeps its earlier
            // status.
            if (_validators[c].getLoadField().isLoad()) {
                _validators[c].runAllTests();
            }
        }
    }

    /**
     * ReVerify all validators on columns with the specified test
     */
    public void resetValidators(LoadFieldValidator.Test test) {
      // Unlike the no-argument version, this runs the test on every field, including fields that
      // are not loaded.
      for (int c = 0; c < _validators.length; c++) {
            _validators[c].run(test);
      }
    }
  

    /**
     * Get Current Selected Column from column list
     * @return SelColumn
     */
    public Column getCurrentSelection() {
        // This returns null when nothing is selected. The resetCurrentSelectionValidator methods
        // dereference the result without a check.
        return (Column)this.lstColumns.getSelectedValue();
    }


    /**
     * Set Current Selected Column from column list
     * @param selColumn
     */
    void setCurrentSelection(int selColumn) {
        int maxCnt = this.lstColumns.getModel().getSize();

        // A negative index or an empty list leaves both the selection and the status text unchanged.
        if (selColumn >= 0 && maxCnt > 0) {
            // The index wraps at the list size. With 5 items, 7 becomes 7 % 5 = 2.
            this.lstColumns.setSelectedIndex(selColumn % maxCnt);

            // The validator is chosen by the column's source ID, not by its list position. After
            // wrapping, the list row and the field index can differ.
            LoadFieldValidator currentValidator = this._validators[getCurrentSelection().getSourceColID()];
            this._statusText.setText(currentValidator.getStatus());
        }
    }


    /**
     * Refresh the current selected column
     */
    public void resetCurrentSelection() {
        this.lstColumns.setSelectedIndex(lstColumns.getSelectedIndex());
    }


    /**
     * Refresh the status of a current selected column
     */
    public void resetCurrentSelectionValidator() {
        LoadFieldValidator currentValidator = this._validators[getCurrentSelection().getSourceColID()];
        // All tests run here even if the field is not marked for loading.
        currentValidator.runAllTests();
        this._statusText.setText(currentValidator.getStatus());
    }


    /**
     * Refresh the status of a current selected column test only for test specified
     * @param test
     */
    public void resetCurrentSelectionValidator(LoadFieldValidator.Test test) {
        LoadFieldValidator currentValidator = this._validators[getCurrentSelection().getSourceColID()];
        currentValidator.run(test);
        this._statusText.setText(currentValidator.getStatus());
    }
  
  
    /**
     * Refresh the status of a current selected column test only for tests specified
     * @param tests
     */
    public void resetCurrentSelectionValidator(LoadFieldValidator.Test[] tests) {
      LoadFieldValidator currentValidator = this._validators[getCurrentSelection().getSourceColID()];
      // The load field is pointed at the selected column before the tests run, so they check the
      // current column. The single-test overloads do not do this.
      currentValidator.getLoadField().setColumn(getCurrentSelection());
      for( LoadFieldValidator.Test test:tests){
        currentValidator.run(test);
      }
      this._statusText.setText(currentValidator.getStatus());
  }

    public void addColumn(Column column) {
        // Each call inserts at the front, so adding A and then B gives the list order B, A.
        mdlColumns.add(0, column);
    }

    public void addColumn(int count, Column column) {
        mdlColumns.add(count, column);
    }

    public void addColumns(Column[] columns) {
        for (int ii = 0; ii < columns.length; ii++) {
            // Inserting at indexes 0, 1, 2 keeps the array order and places the new columns before
            // any existing ones. For example, [X] plus [A, B] gives [A, B, X].
            addColumn(ii, columns[ii]);
        }
    }

    public Column[] getColumns() {
        Column[] columns = new Column[mdlColumns.size()];
        // A new array is returned, so changing its slots does not change the list model.
        mdlColumns.copyInto(columns);
        return columns;
    }

    private DefaultListModel mdlColumns = new DefaultListModel();
    private JList lstColumns = new JList(mdlColumns);

    private SourceColumnDefRenderer _colRenderer = new SourceColumnDefRenderer();

    private JScrollPane scrColumns = new JScrollPane();
    private JScrollPane _statusScroll = new JScrollPane();
    private JTextArea _statusText = new JTextArea(4, 1);

    private ImportProperties _iProps;
    /**
     * This is null until onEntry runs.
     */
    private LoadFieldValidator[] _validators;
    private LoadFile _loadFile;
    public JList getLstColumns() {
    return lstColumns;
    }
}
