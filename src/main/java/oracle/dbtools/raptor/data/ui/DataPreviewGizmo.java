/*
 * Shows rows from an IDataReadable in a read-only preview table, plus a one-column list view that
 * puts a warning icon on cells failing type validation. setDataReader or populateDataTable
 * refreshes the reader's preview and installs its table model in the table built by initUI.
 * createFields builds LoadFields from the table headers and reader widths, and the detective
 * methods infer column definitions from the reader's preview rows. The ImportProperties in _iProps
 * must be set, through setProperties or onEntry, before validating or detecting, because both read
 * the NLS decimal separator from it.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.importer.readers.DataReaderEvent;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.core.ColumnDefinitionDetective;
import oracle.dbtools.raptor.data.validators.DataTypeValidatorRegistry;
import oracle.dbtools.raptor.data.validators.ITypeValidator;
import oracle.dbtools.raptor.data.validators.LoadFieldValidator;
import oracle.dbtools.raptor.data.validators.NumberValidator;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.icons.OracleIcons;

@SuppressWarnings("serial")
public class DataPreviewGizmo extends JPanel{

	private static final long serialVersionUID = -5525219439802104748L;

	private JTable table;
	private JScrollPane scrollPane;
	private JScrollPane _oneColScrollPane;
	
	private JPanel _oneColPanel;
	private DefaultListModel<String> _oneColListModel;
	private JList<String> _oneColJList;
	/**
	 * One renderer serves every one-column list; setColumn and setProperties tell it which field
	 * and validator to check.
	 */
	private OneColGizmoRenderer _oneColRenderer= new OneColGizmoRenderer();
	
	private IDataReadable _dataReader;
	private boolean _resetData;
	private ImportProperties _iProps;
	/**
	 * Passed to the reader in populateDataTable; stays null until setDataFormat is called.
	 */
	private ImportDataFormat _dataFormat;
	/**
	 * Created by initDetective; detectFormat(Column) needs it, and detectColumnDefinitions does
	 * nothing while it is null.
	 */
	private  ColumnDefinitionDetective _detective;
			
	public DataPreviewGizmo(IDataReadable dataReader) {
		super();
		_dataReader = dataReader;
	}

	public void initUI(){
		 setLayout(new BorderLayout());
		 this.setBorder(BorderFactory.createTitledBorder(DataImportArb.getString("GIZMO_TITLE")));
		 
		 scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		 add(scrollPane, BorderLayout.CENTER);
		 table = new JTable(){
			private static final long serialVersionUID = 1L;

			@Override
		     public boolean isCellEditable(int row, int column) {
		         return false;
		     };
		 };
		 // With auto-resize off, columns keep their widths and wide data scrolls horizontally
		 // instead of being squeezed.
		 table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		 scrollPane.setViewportView(table);
	}
	public JPanel getUIOneCol(int colIndex) {
		// Each call builds a new panel, list and model, replacing the fields set by any earlier
		// call.
		_oneColPanel = new JPanel(new BorderLayout());
		_oneColPanel.setBorder(BorderFactory.createTitledBorder(DataImportArb.getString("GIZMO_TITLE_ONE_COL")));
		_oneColScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		_oneColPanel.add(_oneColScrollPane, BorderLayout.CENTER);
		
		_oneColListModel = new DefaultListModel<String>();
		// Needs initUI to have run so the table exists; a short row gets an empty entry.
		for (int i=0; i<table.getRowCount(); i++){
			try {
				// The cast requires the table model's cell values to be Strings.
				_oneColListModel.addElement((String)table.getValueAt(i, colIndex));
			} catch (ArrayIndexOutOfBoundsException e) {
				_oneColListModel.addElement("");//$NON-NLS-1$
			}
		}
		
		_oneColJList = new JList<String>(_oneColListModel) {
			private static final long serialVersionUID = 1L;
		 };
		 // The renderer's column must match the listed column so it checks the same field and
		 // validator.
		 _oneColRenderer.setColumn(colIndex);
		 _oneColJList.setCellRenderer(_oneColRenderer);
		 _oneColScrollPane.setViewportView(_oneColJList);
		 return _oneColPanel;
	}
	public void refreshOneCol(int colIndex) {
		// Reuses the model from getUIOneCol, which must have run first.
		_oneColListModel.removeAllElements();
		for (int i=0; i<table.getRowCount(); i++){
			// A row with no value at this column gets an empty entry, so the list keeps one entry
			// per table row.
			try {
				_oneColListModel.addElement((String)table.getValueAt(i, colIndex));
			} catch (ArrayIndexOutOfBoundsException e) {
				_oneColListModel.addElement("");//$NON-NLS-1$
				}
		}
		_oneColRenderer.setColumn(colIndex);
	}
	
	/**
	 * Validates the entire column
	 * 
	 * @param aCol
	 * @param aLocale
	 */
	public boolean validateData(Column aCol, Locale aLocale){
		// When the registry has no validator for the column type, the VARCHAR2 validator is used
		// instead.
		ITypeValidator validator = DataTypeValidatorRegistry.getInstance().getValidator(aCol.getType());
		if (validator == null){
			validator = DataTypeValidatorRegistry.getInstance().getValidator("VARCHAR2");//$NON-NLS-1$
		}
		validator.setLocale(aLocale);
		// Number validators need the decimal separator from _iProps, so properties must be set
		// first.
		if (validator instanceof NumberValidator){
			((NumberValidator)validator).setNlsDecimalSeparator((Character)_iProps.get(ImportKeys.NLS_DECIMAL_SEPARATOR));
		}
		boolean valid = true;
		
		String cellValue;
		// The loop stops at the first invalid row: if row 1 fails, row 2 is never read and false
		// is returned.
		for (int i=0; valid&&i<table.getRowCount(); i++){
			try {
				// The cell is read by the column's source column id, its position in the data.
				cellValue = (String)table.getValueAt(i, aCol.getSourceColID());
				valid = validator.validateData(aCol, cellValue);
			 } catch (ArrayIndexOutOfBoundsException e) {
				 // A row too short to reach the source column counts as a null value, valid only
				 // when the column is nullable.
				 valid = aCol.isNullable();
			}
			
		}
		return valid;
	}
	/**
	 * Validates the cell data
	 * 
	 * @param aCol
	 * @param row
	 * @param aLocale
	 */
	public boolean validateData(Column aCol,  int row, Locale aLocale)
	{
		ITypeValidator validator = DataTypeValidatorRegistry.getInstance().getValidator(aCol.getType());
		if (validator == null){
			validator = DataTypeValidatorRegistry.getInstance().getValidator("VARCHAR2");//$NON-NLS-1$
		}
		validator.setLocale(aLocale);
		if (validator instanceof NumberValidator){
			((NumberValidator)validator).setNlsDecimalSeparator((Character)_iProps.get(ImportKeys.NLS_DECIMAL_SEPARATOR));
		}
		
		String cellValue;
			boolean valid = true;
			try {
				// The renderer passes its list index as row, which matches the table row because
				// the list holds one entry per table row.
				cellValue = (String)table.getValueAt(row, aCol.getSourceColID());
				valid = validator.validateData(aCol, cellValue);
			} catch (ArrayIndexOutOfBoundsException e) {
				 valid = aCol.isNullable();
			 }
			return valid;
	}
	
	public void detectFormat(Column aCol, Locale aLocale, String[] masks, String[] timeMasks, String[] timeStampMasks) {
		// Builds a fresh detective with the given masks for this call alone, leaving _detective
		// unchanged.
		List<Object[]> rows = getDataReader().getPreviewRows();
		ColumnDefinitionDetective detective = new ColumnDefinitionDetective(aLocale, (Character)_iProps.get(ImportKeys.NLS_DECIMAL_SEPARATOR));
		detective.setMasks(masks, timeMasks, timeStampMasks);
		detective.detectFormat(rows, aCol, getDataReader().isHeader());
	}	public void initDetective(Locale aLocale) {
		// Null masks are passed through to the detective's setMasks.
		initDetective(aLocale, null, null, null);
	}
	public void initDetective(Locale aLocale, String[] masks, String[] timeMasks, String[] timeStampMasks) {
		// The stored detective is reused by detectFormat(Column) and detectColumnDefinitions.
		_detective = new ColumnDefinitionDetective(aLocale, (Character)_iProps.get(ImportKeys.NLS_DECIMAL_SEPARATOR));
		_detective.setMasks(masks, timeMasks, timeStampMasks);
	}
	public void detectFormat(Column aCol) {
		List<Object[]> rows = getDataReader().getPreviewRows();
		_detective.detectFormat(rows, aCol, getDataReader().isHeader());
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void detectColumnDefinitions(LoadFile aLoadFile) {
		if (_detective != null && _dataReader != null){
			// getFields is cast through a raw List to treat its elements as LoadFields.
			for (LoadField lf:(List<LoadField>)(List)aLoadFile.getFields()){
				// Only fields marked for load and not yet checked are examined; preview rows are
				// fetched again for each such field.
				if (lf.isLoad() && !lf.isChecked()) {
					List<Object[]> rows = _dataReader.getPreviewRows();
					_detective.detect(rows, lf, _dataReader.isHeader());
				}
			}
		}
	}

	public JTable getTable() {
		return table;
	}
	public void resetData(boolean back) {
		_resetData = true;

	}
	public IDataReadable getDataReader() {
		return _dataReader;
	}
	public void setDataReader(IDataReadable dataReader) {
		// Swaps in the new reader, then repopulates the table from it.
		_dataReader = dataReader;
		populateDataTable(_dataReader);
		_resetData = true;
	}
	
	public void setDataFormat(ImportDataFormat aFormat){
		_dataFormat   = aFormat;
	}

	public void setProperties(ImportProperties iProps) {
		_iProps = iProps;
		// The renderer reads LOCALE and GIZMO from these properties, so both keys must be present.
		_oneColRenderer.setProperties(_iProps);
		_resetData = false;
	}
	
	
	
	public void initTable()
	{
		// Creates a plain JTable without the read-only override and does not place it in the
		// scroll pane; later calls use whichever table was created last.
		table = new JTable();
	}


	public void populateDataTable(){ 
		populateDataTable(_dataReader);
	}
	public void populateDataTable(IDataReadable dataReader){ 
		// The preview is refreshed on the stored reader, while the format and model come from the
		// argument; from setDataReader both are the same object.
		_dataReader.refreshPreview(true);
		dataReader.setDataFormat(_dataFormat);
		TableModel tm = dataReader.getTableModel();
		
		// Setting the model replaces every row and column shown.
		table.setModel(tm);
	}
	public void raiseEvent(DataReaderEvent e){
	}
	
	public void createFields(LoadFile aLoadFile) {
		LoadField field;
		TableColumnModel tcm = table.getTableHeader().getColumnModel();
		// Fields are rebuilt when there are none or their count differs from the table's column
		// count. With 3 fields and 4 columns, the list is cleared and 4 new fields are added; with
		// 4 of each, the existing fields are updated in place.
		if (aLoadFile.getFieldCount() == 0 || tcm.getColumnCount() != aLoadFile.getFieldCount()){
			aLoadFile.setFields(new LoadField[0]);
			for (int i = 0; i < tcm.getColumnCount(); i++) {
				field = new LoadField();
				// The field name comes from the header value of column i.
				field.setName(tcm.getColumn(i).getHeaderValue().toString());
				field.setFormat(""); //$NON-NLS-1$
				// The length comes from the reader's width for the same column index.
				field.setLength(_dataReader.getWidth(i));
				field.isLoad(true);
				// Resetting isCompatible and isChecked lets detectColumnDefinitions examine each
				// field again, since it skips checked fields.
				field.isCompatible(false);
				field.isChecked(false);
				aLoadFile.addField(field);
			}
		} else {
			for (int i = 0; i < tcm.getColumnCount(); i++) {
				field = aLoadFile.getField(i);
				field.setName(tcm.getColumn(i).getHeaderValue().toString());
				field.setFormat(""); //$NON-NLS-1$
				field.setLength(_dataReader.getWidth(i));
				field.isLoad(true);
				field.isCompatible(false);
				field.isChecked(false);
			}
		}		
	}
	public void onExit(TraversableContext context) {
		
	}
	public void onEntry(TraversableContext context) {
		// Properties come from the traversal context under "IMPORT_PROPERTIES" and are handed on
		// to the renderer.
		_iProps = (ImportProperties)context.get("IMPORT_PROPERTIES");
		_oneColRenderer.setProperties(_iProps);
		this.validate();
		_resetData = false;
	}
	public void checkCommit(ApplyEvent event) throws TraversalException {
		
	}
	public void commit(ApplyEvent event) throws TraversalException {
		// Closes the reader's file when the step is committed; cancel does the same.
		if (_dataReader != null){
			_dataReader.closeFile();
		}
	}
	public void rollback(ApplyEvent event) {
		
	}
	public void cancel(ApplyEvent event) {
		if (_dataReader != null){
			_dataReader.closeFile();
		}
	}

	
	/**
	 * Renders each one-column entry, showing it in bold with a warning icon when the
	 * compatible-data test has run without success and the cell fails validation.
	 */
	private static class OneColGizmoRenderer extends DefaultListCellRenderer{
		int _colIndex;
		private ImportProperties _iProps;
		private Locale _locale;
		private DataPreviewGizmo _gizmo;
		private Font _defaultFont;
		private Font _errorFont;
		public void setColumn(int colIndex){
			_colIndex = colIndex;
		}
		
		public void setProperties(ImportProperties iProps){
			_iProps = iProps;
			// The locale and the gizmo that does the validation are both taken from the
			// properties.
			_locale = (Locale)_iProps.get(ImportKeys.LOCALE);
			_gizmo = (DataPreviewGizmo)_iProps.get(ImportKeys.GIZMO);
		}
		private static final long serialVersionUID = 0L;
		
	
		@Override
		public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus){

			JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (_iProps != null){
				// Fonts are taken from the first rendered label, with the error font as a bold
				// copy of it.
				if(_defaultFont == null){
					_defaultFont = label.getFont();
					_errorFont = new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize());
				}
				// The LOAD_FILE field and the VALIDATORS entry at _colIndex must both exist for
				// the current column.
				LoadField field = ((LoadFile)_iProps.get(ImportKeys.LOAD_FILE)).getField(_colIndex);
				LoadFieldValidator validator = ((LoadFieldValidator[])_iProps.get(ImportKeys.VALIDATORS))[_colIndex];
				
				//validate the cell only when the compatible-data test has run and did not succeed
				if (!((validator.getExitCode(LoadFieldValidator.Test.COMPATIBLE_DATA)==null) || (validator.getExitCode(LoadFieldValidator.Test.COMPATIBLE_DATA) == ExitCode.EXIT_SUCCESS))){
					// The list index doubles as the table row, so each entry is checked against
					// its own row.
					if (!_gizmo.validateData(field.getColumn(), index, _locale)){
					label.setFont(_errorFont);
					label.setIcon(OracleIcons.getIcon("warning.png"));
						return label;
					}
				}
			}
			// Valid cells, and every cell before properties are set, are drawn with the default
			// font and no icon.
			label.setFont(_defaultFont);
			label.setIcon(null);
			return label;
		}
	}

}
