/*
 * Builds and reads back the Swing controls for export format options, laying them out row by row
 * in the inherited _formatPanel grid. A shared _row counter positions the rows. Each init method
 * advances _row only when it first creates its controls, and it stores that row in
 * GridBagConstraints fields so that later layout passes reuse the same cells. Controls are created
 * once behind null checks and filled from the ExtractDataFormat. getFormatProperties copies their
 * current state back into that format, but only for the features the IExportFormatOptions report
 * as supported.
 */
package oracle.dbtools.raptor.export.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.ewt.spinBox.NumericSpinBoxModel;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.datatools.core.DataFormatHelper;
import oracle.dbtools.raptor.datatools.ui.BaseFormatOptionsPanel;
import oracle.dbtools.raptor.format.IExportFormatOptions;
import oracle.ide.util.ResourceUtils;

public class ExportFormatOptionsPanel extends BaseFormatOptionsPanel {
    
    private static final long serialVersionUID = 1L;

    //-------------------------------------------------------------------------
    // Instance Variables
    //-------------------------------------------------------------------------

    private boolean            _isBasicInit         = false;

    private JTextField            _tableName;
    private JCheckBox _saveQuery;
    private JTextField            _queryName;
    private JTextField            _dataName ;
    protected JCheckBox           _separateDataFile;
    private JCheckBox             _commit;
    private NumericSpinBox     _commitRowsSpinBox;

    /**
     * Each constraints object is built once, together with its component, using the _row value at
     * that moment, and it is reused whenever the component is added again.
     */
    private GridBagConstraints _tableNameConstraints;
    private GridBagConstraints _tableNameLabelConstraints;
    private GridBagConstraints _dataNameLabelConstraints;
    private GridBagConstraints _dataNameConstraints;
    private GridBagConstraints _saveQueryConstraints;
    private GridBagConstraints _queryNameConstraints;
    private GridBagConstraints _commitPanelConstraints;
    private GridBagConstraints _commitConstraints;
    private GridBagConstraints _commitRowsConstraints;
    private GridBagConstraints _commitRowsLabelConstraints;

    private JPanel         _commitPanel;
    private JLabel         _tableNameLabel;
    private JLabel         _dataNameLabel;
    private JLabel         _commitRowsLabel;
    private JLabel         _keywordsLabel;
    private JLabel         _subjectLabel;
    private JLabel         _titleLabel;
    private JTextField     _keywords;
    private JTextField     _subject;    
    private JTextField     _title;
    private GridBagConstraints _keywordsLabelConstraints;
    private GridBagConstraints _subjectLabelConstraints;
    private GridBagConstraints _titleLabelConstraints;
    private GridBagConstraints _keywordsConstraints;
    private GridBagConstraints _subjectConstraints;
    private GridBagConstraints _titleConstraints;
    
    /**
     * addBasicComponents uses this to decide whether the separate-data-file checkbox may take
     * column 2 of the format row, and it does so only when neither the header nor the schema
     * control has taken that cell.
     */
    private boolean            _showSeparateDataFile = false;
    
    /**
     * Builds a fresh ExtractDataFormat from usage and field and caches its options. No superclass
     * constructor is called explicitly, so the no-argument one runs.
     */
    public ExportFormatOptionsPanel(int usage, String field) {
        _dataFormat = new ExtractDataFormat(usage, field);
        _options = _dataFormat.getOptions();
    }
    
    public ExportFormatOptionsPanel(BaseDataFormat dataFormat){
    	super(dataFormat);
    }
    

    public ExportFormatOptionsPanel(int usage, ExtractDataFormat df) {
        // this constructor with an ExtractDataFormat just sets the data format for the current object
        _dataFormat = df;
        // The usage argument is not stored; the panel uses whatever usage df reports.
        _options = _dataFormat.getOptions();
    }

    /**
     * get the options to save back to the BaseDataFormat
     */
    
    public BaseDataFormat getProperties(){
    	// For Excel and ExcelX formats the base copy is skipped, and the data format comes back as
    	// it was. Otherwise the superclass version runs, not the override below, so the
    	// export-specific fields such as table name and commit are not copied here.
    	if (!(DataFormatHelper.isExcel(_dataFormat.getFormat()) || DataFormatHelper.isExcelX(_dataFormat.getFormat()))){
    		super.getFormatProperties();
    	}
    	
    	return _dataFormat;
    }

    @Override
    public ExtractDataFormat getFormatProperties() {
    	// The base fields are copied first. The two casts then require _options to be an
    	// IExportFormatOptions and _dataFormat to be an ExtractDataFormat; any other type throws
    	// ClassCastException.
    	super.getFormatProperties();
    	IExportFormatOptions extractFormat = (IExportFormatOptions)_options;
    	ExtractDataFormat theFormat = (ExtractDataFormat)_dataFormat;

         if (extractFormat.isSeparateDataFileSupported())
        	 theFormat.isSeparateDataFile(this._separateDataFile.isSelected());

        // The table-name field is created only by addOtherComponents under this same check, so
        // reading it when the feature is unsupported would find no field.
        if (extractFormat.isTableNameSupported()){
            String tn = this._tableName.getText();
            // Unquoted names are folded to upper case, so emp becomes EMP. A name wrapped in
            // double quotes, such as "Emp", keeps its case and its quotes.
            if (!(tn.startsWith("\"")&&tn.endsWith("\""))){
                tn = tn.toUpperCase();
            }
        	theFormat.setTableName(tn);
        }

        if (extractFormat.isDataNameSupported())
        	theFormat.setDataName(this._dataName.getText());

        if (extractFormat.isQuerySupported()) {
        	theFormat.setQueryName(this._queryName.getText());
        	theFormat.isQuerySaved(this._saveQuery.isSelected());
        }
        // The spin box value is saved whether or not the commit box is ticked; the checkbox state
        // is stored separately.
        if (extractFormat.isCommitSupported()) {
        	theFormat.isCommit(this._commit.isSelected());
        	theFormat.setCommitRows(this._commitRowsSpinBox.getIntValue());
        }

        return theFormat;
    }

    public void showSeparateDataFile(boolean show) {
    }

   
    public JPanel getLimitedFormatPanel() {
        // Creates a new format label and combo on each call and places only them at row 0, with
        // none of the other option rows.
        _row = 0;
        initFormatComponent();
        addFormatComponent();
        return _formatPanel;
    }
    
    public JPanel getFormatPanel(ExtractDataFormat dataFormat){
    	_dataFormat = dataFormat;
    	_options = _dataFormat.getOptions();
    	return this.getFormatPanel();
    }

    /**
     * add components apparent in JPanel
     */
    @Override
    public JPanel getFormatPanel() {
        
        // The order matters: the basic row goes first at row 0, then the format rows and
        // listeners. Outside the export wizard the format combo is disabled, so the format can
        // only be read, not changed. Preference usage additionally gets the preference-only
        // controls.
        _row = 0;
        addBasicComponents();
        if (_dataFormat.getUsage() != BaseDataFormat.EXPORT_WIZARD) {
        	enableFormatComponent(false);
        }
        addFormatComponents();
        addLeftEnclosureListener();

        if (_dataFormat.getUsage() == BaseDataFormat.EXPORT_PREFERENCES){
        	addFormatPreferenceComponents();
        }

        return _formatPanel;
    }

    /**
     * protected override of components
     */
    @Override
    protected void addBasicComponents() {
        
        // Restarting at row 0 makes the format row the first row in the grid on every rebuild.
        _row = 0;
        
        if( ! _isBasicInit ) {
            super.initSchema();
            // The format supports either a header checkbox or, failing that, the loader options
            // that create the separate-data-file checkbox.
            if (this._dataFormat.isHeaderOptionSupported()) {
            	super.initHeader();
            }else {
                 initLoaderOptions();
            } 
            initFormatComponent();
        }
        
        // Column 2 of the format row holds at most one control, chosen in this order: the header
        // checkbox, then the schema control, then the separate-data-file checkbox. With no export
        // formats the format row is skipped by advancing _row instead.
        if (ExtractDataFormat.getExportFormats().length > 0) {
            _formatPanel.add(_formatLabel, new GridBagConstraints(0, _row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2,0,0,8), 0, 0));
            _formatPanel.add(_format,      new GridBagConstraints(1, _row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
            if (this._dataFormat.isHeaderOptionSupported()) {
            	_formatPanel.add(_header, new GridBagConstraints(2, _row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 24, 0, 0), 0, 0));
            }else if(this._dataFormat.getShowSchema()){
            	_formatPanel.add(_schema, new GridBagConstraints(2, _row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 24, 0, 0), 0, 0));
            } else if (_showSeparateDataFile && ((IExportFormatOptions)_options).isSeparateDataFileSupported()) {
            	_formatPanel.add(_separateDataFile, new GridBagConstraints(2, _row, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 24, 0, 0), 0, 0));
            }
        }else{
        	_row++;
        }
        
    }

    private void initFormatComponent() {
        // With an empty format list the label and combo are never created. enableFormatComponent
        // and addFormatComponent test the same condition so they never touch those null fields.
        if (ExtractDataFormat.getExportFormats().length > 0) {
            _formatLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("FORMAT")));
            _formatLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("FORMAT")));
            _format = new JComboBox<>(ExtractDataFormat.getExportFormats());
            // Preselects the stored format. For a non-editable combo, a value not in the list
            // leaves the current selection unchanged.
            _format.setSelectedItem(_dataFormat.getFormat());
            _formatLabel.setLabelFor(_format);
        }
    }

    private void enableFormatComponent(boolean enable) {
        if (ExtractDataFormat.getExportFormats().length > 0) {
            _formatLabel.setEnabled(enable);
            _format.setEnabled(enable);
        }
    }
    
    private void addFormatComponent() {
        if (ExtractDataFormat.getExportFormats().length > 0) {
            _formatPanel.add(_formatLabel, new GridBagConstraints(0, _row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2,0,0,8), 0, 0));
            _formatPanel.add(_format,      new GridBagConstraints(1, _row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
        }
    }
    
    @Override
    protected void addOtherComponents() {
    
        // The option rows start after row 4, and every first-time init pre-increments _row. With
        // all features supported and nothing built yet, the table name lands on row 5, the
        // worksheet name on 6, the query on 7 and the commit panel on 8.
        _row = 4;
    
        final IExportFormatOptions extractFormat = (IExportFormatOptions)_options;
        if (extractFormat.isTableNameSupported()) {
            initTableName();
            _formatPanel.add(_tableNameLabel, _tableNameLabelConstraints);
            _formatPanel.add(_tableName, _tableNameConstraints);
        }
    
        // These early calls create the controls and claim their rows. Because of the null checks,
        // the repeated init calls below only add the existing controls and allocate no further
        // rows.
        if (extractFormat.isDataNameSupported()) {
            initDataName();
        }
    
        if (extractFormat.isQuerySupported()) {
            initSaveQuery();
        }
    
        if (extractFormat.isDataNameSupported()) {
            initDataName();
            _formatPanel.add(_dataNameLabel, _dataNameLabelConstraints);
            _formatPanel.add(_dataName, _dataNameConstraints);
        }
        if (extractFormat.isQuerySupported()) {
            initSaveQuery();
            _formatPanel.add(_saveQuery, _saveQueryConstraints);
            _formatPanel.add(_queryName, _queryNameConstraints);
        }
    
        if (extractFormat.isCommitSupported()) {
            initCommit();
            _formatPanel.add(_commitPanel, _commitPanelConstraints);
        }
                
    }
    
    /**
     * TABLE
     */
    public void initTableName() {
    
        // The null check means a rebuild keeps the same field, its typed text and its original
        // row.
        if (_tableName==null) {
        	_tableName = new JTextField();
        	_tableNameLabel = new JLabel(ExportWizArb.getString("TABLE_NAME"));
        	_tableNameLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("TABLE_NAME")));
        	_tableNameLabel.setLabelFor(_tableName);
        	_tableNameLabelConstraints = new GridBagConstraints(0, ++_row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10,0,0,8), 0, 0);
        	_tableNameConstraints = new GridBagConstraints(1, _row, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(8,0,0,0), 0, 0);
        	// The initial table name comes from the data format, or from the resource text when none is stored.
        	String storedTableName = ((ExtractDataFormat)_dataFormat).getTableName();
        	_tableName.setText((storedTableName == null || storedTableName.length() == 0) ? ExportWizArb.getString("DEFAULT_EXPORT_NAME") : storedTableName);
        	// A hidden table name is still added to the grid and still read back by
        	// getFormatProperties; it is just not shown.
        	if (!((ExtractDataFormat)_dataFormat).isTableNameVisible()){
                 _tableNameLabel.setVisible(false);
                 _tableName.setVisible(false);
        	}
        }
    }
    
    /**
     * WORKSHEET
     */
    void initDataName() {
        if (_dataName==null) {
        	_dataName = new JTextField();
        	_dataNameLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("WORKSHEET_NAME")));
        	_dataNameLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("WORKSHEET_NAME")));
        	_dataNameLabel.setLabelFor(_dataName);
        	_dataNameLabelConstraints = new GridBagConstraints(0, ++_row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10,0,0,8), 0, 0);
        	_dataNameConstraints = new GridBagConstraints(1, _row, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(8,0,0,0), 0, 0);
        	_dataName.setText(((ExtractDataFormat)_dataFormat).getDataName());
        }
    }
    
    /**
     * QUERY
     */
    void initSaveQuery() {
    
        if (_queryName==null) {
        	_queryName = new JTextField();
        	// The query name field is created first so that it claims the new row; the save-query
        	// checkbox then reuses that same _row in column 0, putting the two side by side.
        	_queryNameConstraints = new GridBagConstraints(1, ++_row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6,0,0,0), 0, 0);
            _queryName.setText(((ExtractDataFormat)_dataFormat).getQueryName());
        }
    
        if (_saveQuery==null) {
        	_saveQuery = new JCheckBox();
        	_saveQueryConstraints = new GridBagConstraints(0, _row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,8), 0, 0);
            ResourceUtils.resButton(_saveQuery,
                    ExportWizArb.getString("QUERY_NAME"));
            // The query name is editable only while the checkbox is ticked. ItemListener fires
            // only on a state change, so setSelected below runs the listener only when the stored
            // value differs from the initial unselected state.
            ItemListener lst =  new ItemListener(){
                    @Override
                    public void itemStateChanged(ItemEvent event) {
                        _queryName.setEnabled(_saveQuery.isSelected());
                    }
            };
            _saveQuery.addItemListener(lst);
            
            _saveQuery.setSelected(((ExtractDataFormat)_dataFormat).isQuerySaved());
        }
    }
    
    /**
     * COMMIT
     */
    void initCommit() {
        
        if (_commit==null) {
        	_commitPanel = new JPanel(new GridBagLayout());
        	// The commit row spans grid columns 0 and 1 of the main panel. Inside it, a nested
        	// grid holds the checkbox, the spin box and its label in columns 0, 1 and 2.
        	_commitPanelConstraints = new GridBagConstraints(0, ++_row, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,8), 0, 0);
        	_commit = new JCheckBox(ExportWizArb.getString("COMMIT"));
        	_commitConstraints = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,8), 0, 0);
            ItemListener lst =  new ItemListener(){
                @Override
                public void itemStateChanged(ItemEvent event) {
                    _commitRowsSpinBox.setEnabled(_commit.isSelected());
                }
            };
            _commit.addItemListener(lst);
            // The row count is limited to the range from zero up to Integer.MAX_VALUE.
            _commitRowsSpinBox = new NumericSpinBox(0,Integer.MAX_VALUE);
            ((NumericSpinBoxModel)(Object)_commitRowsSpinBox.getModel()).skip(100);
            _commitRowsSpinBox.setIntValue(((ExtractDataFormat)_dataFormat).getCommitRows());
            _commitRowsConstraints = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,8), 0, 0);
            _commitRowsLabel = new JLabel(ExportWizArb.getString("COMMIT_ROWS"));
            _commitRowsLabelConstraints = new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,8), 0, 0);
            _commitPanel.add(_commit, _commitConstraints);
            _commitPanel.add(_commitRowsSpinBox, _commitRowsConstraints);
            _commitPanel.add(_commitRowsLabel, _commitRowsLabelConstraints);
            _commit.setSelected(((ExtractDataFormat)_dataFormat).isCommit());
        }
    }
    
    /**
     * SEPARATE DATA FILE
     */
    protected void initLoaderOptions() {
        // The checkbox is created only once, but its ticked state is refreshed from the data
        // format on every call.
        if (_separateDataFile==null) {
        	_separateDataFile = new JCheckBox();
            ResourceUtils.resButton(_separateDataFile,
                    ExportWizArb.getString("SEPARATE_DATA_FILE"));
        }
        _separateDataFile.setSelected(((ExtractDataFormat)_dataFormat).isSeparateDataFile());
    }
    
    /**
     * PDF
     */
    private void addPDFComponents() {
    	// On the first call this builds the title, subject and keywords fields, each paired with
    	// its label through resLabel, on three new consecutive rows. The 250-pixel internal
    	// padding widens each field, which spans two columns.
    	if (this._title == null) {
    		_titleLabel = new JLabel();
    		_subjectLabel = new JLabel();
    		_keywordsLabel = new JLabel();
    		_title = new JTextField();
    		_subject = new JTextField();
    		_keywords = new JTextField();
    		ResourceUtils.resLabel(_titleLabel,    _title,    ExportWizArb.getString("TITLE"));
    		ResourceUtils.resLabel(_subjectLabel,  _subject,  ExportWizArb.getString("SUBJECT"));
    		ResourceUtils.resLabel(_keywordsLabel, _keywords, ExportWizArb.getString("KEYWORDS"));
        	_titleLabelConstraints    = new GridBagConstraints(0, ++_row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6,0,0,8), 0, 0);
        	_titleConstraints         = new GridBagConstraints(1, _row, 2, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6,0,0,0), 250, 0);
        	_subjectLabelConstraints  = new GridBagConstraints(0, ++_row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6,0,0,8), 0, 0);
        	_subjectConstraints       = new GridBagConstraints(1, _row, 2, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6,0,0,0), 250, 0);
        	_keywordsLabelConstraints = new GridBagConstraints(0, ++_row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6,0,0,8), 0, 0);
        	_keywordsConstraints      = new GridBagConstraints(1, _row, 2, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6,0,0,0), 250, 0);
    		_title.setText(    ((ExtractDataFormat)_dataFormat).getTitle());
    		_subject.setText(  ((ExtractDataFormat)_dataFormat).getSubject());
    		_keywords.setText( ((ExtractDataFormat)_dataFormat).getKeywords());    		
    	}
        // These adds run on every call. Adding a component that is already in a container moves
        // it, so repeated calls reposition the same controls rather than duplicating them.
        this._formatPanel.add(_titleLabel,    _titleLabelConstraints);
        this._formatPanel.add(_title,         _titleConstraints);
        this._formatPanel.add(_subjectLabel,  _subjectLabelConstraints);
        this._formatPanel.add(_subject,       _subjectConstraints);
        this._formatPanel.add(_keywordsLabel, _keywordsLabelConstraints);
        this._formatPanel.add(_keywords,      _keywordsConstraints);
    }
}
