/*
 * Builds the format options panel used by the import wizard and the import preferences, and copies
 * the user's choices back into an ImportDataFormat. In wizard usage, addBasicComponents first
 * calls initWizardComponents to create or refresh the controls, then lays them out on _formatPanel
 * in a grid whose next free row is tracked in the shared _row field; other usages defer to the
 * base class. getFormatPanel runs that layout, adds format and Excel worksheet controls, and
 * enables or disables every direct child of the panel. getProperties reads the controls back into
 * the format, so it expects the wizard controls to have been built and a data reader to be set.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.datatools.core.DataFormatHelper;
import oracle.dbtools.raptor.datatools.ui.BaseFormatOptionsPanel;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.ide.util.Encodings;

/**
 *
 * Import format options panel for the import wizard and preferences.
 */
public class ImportFormatOptionsPanel extends BaseFormatOptionsPanel 
{
    private static final long serialVersionUID = 1L;
    private PreviewLimitPanel _previewLimitPanel;
    private JLabel            _encodingLabel;
    private JComboBox         _encodings;
    private NumericSpinBox    _skipRows;
    private JLabel            _skipRowsLabel;
    private JComboBox         _headerLocation;
    private JComboBox         _worksheet;
    private JLabel            _worksheetLabel;
    private GridBagConstraints _worksheetLabelConstraints;
    private GridBagConstraints _worksheetConstraints;
    /**
     * Source of the reader's name, encoding permission and page names; stays null until
     * setDataReader is called, and the wizard code treats null as "encoding allowed" but "panel
     * disabled".
     */
    private IDataReadable _datareader;

    /**
     * Creates a fresh ImportDataFormat for the given usage and format name and keeps that format's
     * options as the panel's option set.
     */
    public ImportFormatOptionsPanel(int usage, String formatName) {
        super();
        _dataFormat = new ImportDataFormat(usage, formatName);
        _options = _dataFormat.getOptions();
    }

    public ImportFormatOptionsPanel(BaseDataFormat dataFormat) {
        super(dataFormat);
    }
    
    public void setDataReader(IDataReadable datareader){
        _datareader = datareader;
    }
    
    /**
     * Replaces the format and passes its options through setOptions, so the base panel works on
     * the new format's options rather than the old ones.
     */
    public void setDataFormat(ImportDataFormat dataFormat) {
        _dataFormat = dataFormat;
        setOptions(dataFormat.getOptions());
    }
    
    public BaseDataFormat getProperties() {
        // The encoding is written only when the reader permits one; the reader must be set here
        // because it is dereferenced without a null check.
        if (_datareader.isEncodingAllowed()){
            ((ImportDataFormat)_dataFormat).setEncoding((String)_encodings.getSelectedItem());
        }
        
        // The header location is stored as the combo's selected index, the same index that
        // initWizardComponents selects from getHeaderLocation.
        if (((ImportDataFormat)_dataFormat).isHeaderLocationSupported()){
            ((ImportDataFormat)_dataFormat).setHeaderLocation(_headerLocation.getSelectedIndex());
        }
        
        ((ImportDataFormat)_dataFormat).setSkipRows(_skipRows.getIntValue());
        
        // A hidden check box means the format does not support a preview limit (see the visibility
        // set in addBasicComponents), so the flag is forced to false; the spin box value below is
        // still stored either way.
        if (_previewLimitPanel.getPreviewLimitCheckBox().isVisible()){
            ((ImportDataFormat)_dataFormat).setUsePreviewLimit(_previewLimitPanel.getPreviewLimitCheckBox().isSelected());
        } else {
            ((ImportDataFormat)_dataFormat).setUsePreviewLimit(false);
            
        }
        ((ImportDataFormat)_dataFormat).setPreviewLimit(_previewLimitPanel.getPreviewLimitSpinBox().getIntValue());
        
        //Excel formats take no base format properties
        if (!DataFormatHelper.isExcel(_dataFormat.getFormat()) && !DataFormatHelper.isExcelX(_dataFormat.getFormat())) {
            // Base format properties are collected only for non-Excel formats.
            super.getFormatProperties();
        }
        
        return _dataFormat;
    }
    /**
     * @return encoding combo box
     */
    public JComboBox getEncodingsComponent() {
        return _encodings;
    }

    /**
     * 
     * @return skip rows spin box
     */
    public NumericSpinBox getSkipRowsComponent() {
        return _skipRows;
    }

    /**
     * @return header location combo box
     */
    public JComboBox getHeaderLocationComponent() {
        return _headerLocation;
    }
    
    /**
     * 
     * @return preview limit check box
     */
    public JCheckBox getUsePreviewLimitComponent() {
        return _previewLimitPanel.getPreviewLimitCheckBox();
    }
    
    /**
     * 
     * @return preview limit spin box
     */
    public NumericSpinBox getPreviewLimitComponent() {
        return _previewLimitPanel.getPreviewLimitSpinBox();
    }
    
    public JComboBox getWorksheetComponent() {
        return _worksheet;
    }


    @Override
    protected void addBasicComponents() {
        if (_dataFormat.getUsage() == BaseDataFormat.IMPORT_WIZARD){
            super.initHeader();
            initWizardComponents();
            
            // The wizard layout always restarts at row 0; addExcelConstraints later uses ++_row to
            // place the worksheet row below whatever row this method ends on.
            _row = 0;
            
            // Row 0 holds the header option in column 0, the header location combo in column 1 and
            // the skip-rows label and spin box in columns 2 and 3.
            _formatPanel.add(_header,          new GridBagConstraints(0, _row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,0), 0, 0));
            
            if (((ImportDataFormat)_dataFormat).isHeaderLocationSupported()){
                _formatPanel.add(_headerLocation, new GridBagConstraints(1, _row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,0), 0, 0));
            }
            
            _formatPanel.add(_skipRowsLabel,   new GridBagConstraints(2, _row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8,24,0,8), 0, 0));
            _formatPanel.add(_skipRows,        new GridBagConstraints(3, _row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,0), 0, 0));
            
            //formats without import sub-formats get no format combo box
            if (DataFormatHelper.getImportFormats(_dataFormat.getFormat()).length > 0){
                _formatPanel.add(_formatLabel, new GridBagConstraints(0, ++_row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8,0,0,8), 0, 0));
                _formatPanel.add(_format,      new GridBagConstraints(1, _row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,0), 0, 0));
            } else {
                // The row still advances when there is no format combo, so the preview limit
                // controls always land on row 1, columns 2 and 3.
                _row++;
            }
            
            _formatPanel.add(_previewLimitPanel.getPreviewLimitCheckBox(), new GridBagConstraints(2, _row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8,24,0,8), 0, 0));
            _formatPanel.add(_previewLimitPanel.getPreviewLimitSpinBox(),  new GridBagConstraints(3, _row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8,0,0,0), 0, 0));
            
            
            // The glue has weightx 1 and takes all spare width in column 4, which keeps the other
            // controls packed against the left edge.
            _formatPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(4, _row, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(8,0,0,0), 0, 0));
            
            // The same test as in initWizardComponents, so the encoding controls are added only
            // when they were created; a null reader counts as allowed and puts them on row 2 with
            // the combo spanning columns 1 to 3.
            if (_datareader == null || _datareader.isEncodingAllowed()){
                _formatPanel.add(_encodingLabel,   new GridBagConstraints(0, ++_row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8,0,8,8), 0, 0));
                _formatPanel.add(_encodings,       new GridBagConstraints(1, _row, 3, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,8,0), 0, 0));
            }
            
            
            // Unsupported options are added and then hidden rather than left out, so the grid
            // positions of the other controls do not shift.
            _header.setVisible(_dataFormat.isHeaderOptionSupported());
            _skipRowsLabel.setVisible(((ImportDataFormat)_dataFormat).isSkipSupported());
            _skipRows.setVisible(((ImportDataFormat)_dataFormat).isSkipSupported());
            _previewLimitPanel.getPreviewLimitCheckBox().setVisible(((ImportDataFormat)_dataFormat).isPreviewLimitSupported());
            _previewLimitPanel.getPreviewLimitSpinBox().setVisible(((ImportDataFormat)_dataFormat).isPreviewLimitSupported());
        } else {
            super.addBasicComponents();
        }
    }


    /**
     * Each control is created only once behind a null check, but its value is reloaded from the
     * current format on every call; the preview limit panel alone is rebuilt each time.
     */
    private void initWizardComponents(){
        _previewLimitPanel = new PreviewLimitPanel((ImportDataFormat)_dataFormat, true);
        _previewLimitPanel.onEntry();
        
        // The format combo exists only for formats that have import sub-formats, matching the same
        // test in addBasicComponents.
        if ((_formatLabel == null) && (DataFormatHelper.getImportFormats(_dataFormat.getFormat()).length > 0)) {
            _formatLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("FORMAT")));
            _formatLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("FORMAT")));
            _format = new JComboBox(DataFormatHelper.getImportFormats(_dataFormat.getFormat()));
            _formatLabel.setLabelFor(_format);
        }
        
        if (_format != null && _datareader != null) {
            // Selects the entry matching the reader's lower-cased name; on this non-editable combo
            // a name that is not among the items leaves the current selection unchanged.
            _format.setSelectedItem(_datareader.getName().toLowerCase());
        }
        
        if (((ImportDataFormat)_dataFormat).isHeaderLocationSupported()){
            if (_headerLocation==null)
                _headerLocation  = new JComboBox(((ImportDataFormat)_dataFormat).getHeaderLocations());
            _headerLocation.setSelectedIndex(((ImportDataFormat)_dataFormat).getHeaderLocation());
        }
        
        if (_skipRows == null) {
            // The skip count is limited to 0 through Integer.MAX_VALUE, so negative row counts
            // cannot be entered.
            _skipRows      = new NumericSpinBox(0, Integer.MAX_VALUE);
            _skipRowsLabel = new JLabel(StringUtils.stripMnemonic(DataImportArb.getString("WIZARD_PREVIEW_SKIP_ROWS")));
            _skipRowsLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DataImportArb.getString("WIZARD_PREVIEW_SKIP_ROWS")));
            _skipRowsLabel.setLabelFor(_skipRows);
            _skipRows.setIntValue(0);
        }
        
        if (_dataFormat != null){
            // Overwrites the initial 0 with the format's stored skip count on every call,
            // including calls after the spin box was first created.
            _skipRows.setIntValue(((ImportDataFormat)_dataFormat).getSkipRows());
        }
        
        // A null reader is treated as allowing an encoding, so the encoding combo is built before
        // any reader is known.
        if (_datareader == null || _datareader.isEncodingAllowed()){
            if (_encodingLabel == null){
                _encodings     = new JComboBox();
                _encodingLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("ENCODING")));
                _encodingLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("ENCODING")));
                _encodingLabel.setLabelFor(_encodings);
            }
            Encodings.initComboBox(_encodings, true, ((ImportDataFormat)_dataFormat).getEncoding());
            Encodings.loadEncodings(_encodings, true, ((ImportDataFormat)_dataFormat).getEncoding());
        }
        
    }

    /**
     * Builds the panel in a fixed order: basic components, format components, then the listener,
     * and only afterwards sets the enabled state.
     */
    @Override
    public JPanel getFormatPanel() 
    {
        addBasicComponents();
        addFormatComponents();
        this.addLeftEnclosureListener();
        boolean enable = true;
        if (_dataFormat.getUsage() == BaseDataFormat.IMPORT_PREFERENCES)
            addFormatPreferenceComponents();
        else { 
            enable = _datareader != null;
            _formatPanel.setEnabled(enable);
        }
        Component[] comp = _formatPanel.getComponents();
        // Only the panel's direct children are toggled, each taking the same state as the panel.
        for (Component c : comp) {
            c.setEnabled(enable);
        }
        
        return _formatPanel;
    }
    
    
    @Override
    protected void addOtherComponents() {
        // Only Excel and ExcelX formats add extra components; every other format adds nothing
        // here.
        if (DataFormatHelper.isExcel(_dataFormat.getFormat()) || DataFormatHelper.isExcelX(_dataFormat.getFormat())) {
            addExcelComponents();
        } 
    }

    protected void addExcelComponents() {
        // The worksheet choice appears only in the wizard and only when the reader reports more
        // than one page; a single-sheet workbook gets no combo, and the reader must already be
        // set.
        if ((_dataFormat.getUsage() == BaseDataFormat.IMPORT_WIZARD) && (_datareader.getNosPages() > 1)) {
            initExcelComponents();
            _formatPanel.add(_worksheetLabel, _worksheetLabelConstraints);
            _formatPanel.add(_worksheet, _worksheetConstraints);
        }
    }
    
    void initExcelComponents() 
    {
        // The label, combo and constraints are created once, so later calls re-add the same
        // components at the grid row fixed by the first call.
        if (_worksheetLabel == null) {
            _worksheetLabel      = new JLabel( _datareader.getPageLabel());
            _worksheet           = new JComboBox(_datareader.getPageNames());
            // The stored page id is used directly as the combo index, so it must lie within the
            // range of the reader's page names.
            _worksheet.setSelectedIndex(((ImportDataFormat) _dataFormat).getPageId());
            addExcelConstraints();
        }
    }

    void addExcelConstraints() 
    {
        // ++_row puts the worksheet on the row after the last basic row; for example, with the
        // encoding on row 2 it goes on row 3, and the combo takes weightx 0.5.
        _worksheetLabelConstraints = new GridBagConstraints(0, ++_row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8,0,0,8), 0, 0);
        _worksheetConstraints      = new GridBagConstraints(1, _row, 1, 1, .5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,0), 0, 0);
        
        _formatPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    }

}
