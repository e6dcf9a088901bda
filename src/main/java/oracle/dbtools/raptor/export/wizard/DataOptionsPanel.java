/*
 * Builds the Swing panel for data export choices: a checkbox that switches data export on or off,
 * used as the heading of a titled pane around the format selector and the per-format options that
 * ExportFormatOptionsPanel supplies. The ExtractDataFormat in _dataFormat is the shared model, and
 * getFormat and getFormatForPrefs copy the checkbox and combo selection into it. getPanel creates
 * _exportData and picks up _format and _formatPanel, so it has to run before methods such as
 * allowDisable, setExportSelected, getFormatForPrefs and updateFormatPanel, which use those fields
 * without a null check. A format change through _formatListener rebuilds the option panel and
 * pushes the file extension and encodings to the TargetOptionsPanel given by setTargetOptions.
 */
package oracle.dbtools.raptor.export.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import oracle.bali.ewt.border.TitledPane;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.ui.panels.DdlOptionsPanel;
import oracle.ide.util.ResourceUtils;

public class DataOptionsPanel extends JPanel  {

  private static final long serialVersionUID = 1L;
  
  private JPanel _dataOptionsPanel;
  private JPanel _optionsPanel;
  private JPanel _formatPanel;
  private JCheckBox _exportData;
  private JComboBox _format;
  private String _wizardType = "";
  private ExtractDataFormat _dataFormat;
  private ExportFormatOptionsPanel _formatOptions;
  private TargetOptionsPanel _targetOptions;
  private DdlOptionsPanel _ddlOptions;
  private ItemListener _exportListener;
  /**
   * Guards addExportListener so the checkbox gets at most one export listener, and tells
   * removeExportListener whether there is one to remove.
   */
  private boolean _exportListenerAdded = false;
  private int _usage;

  public JCheckBox getExportDataComponent() {
    return _exportData;
  }
  
  public Component getFormatComponent() {
    return _formatOptions != null ? _formatOptions.getFormatComponent() : null;
  }

  public JCheckBox getSchemaComponent() {
    return _formatOptions != null ? _formatOptions.getSchemaComponent() : null;
  }

  public void addSchemaListener(ActionListener l)
  {
    if (_formatOptions != null) _formatOptions.addSchemaListener(l);
  }
  
  /**
   * The usage value decides which layout getPanel builds: EXPORT_PREFERENCES gets the limited
   * format panel and no listeners, and any other value gets the full panel. A fresh
   * ExtractDataFormat is created from the same usage.
   */
  public DataOptionsPanel(int usage) {
    _usage = usage;
    _dataFormat = new ExtractDataFormat(usage); 
    _formatOptions = new ExportFormatOptionsPanel(_dataFormat);
  }
  
  /**
   * Keeps a reference to the caller's format object, so changes made through this panel show up in
   * the caller's object. For wizard type "5", table-name visibility is switched on before the
   * options panel is built from the format.
   */
  public DataOptionsPanel(String wizardType, ExtractDataFormat format) {
    _usage = ExtractDataFormat.EXPORT_WIZARD;
    _wizardType = wizardType;
    _dataFormat = format;
    if (wizardType.equals("5")) {
       _dataFormat.isTableNameVisible(true);
    }
    _formatOptions = new ExportFormatOptionsPanel(_dataFormat);
  }

  public void setTargetOptions(TargetOptionsPanel targetOptions) {
    _targetOptions = targetOptions;
  }

  public void setDDLOptions(DdlOptionsPanel ddlOptions) {
    _ddlOptions = ddlOptions;
  }
  
  public ExtractDataFormat getFormat() {
	// Before getPanel has run, _exportData is null and the format comes back unchanged. Per-format
	// properties are gathered only when a format is selected in the combo.
	if (_exportData != null) {
		_dataFormat.isExportEnabled(_exportData.isSelected());
		String formatString = (String)_format.getSelectedItem();
		_dataFormat.setFormat(formatString);
	    if (formatString != null) getFormatProperties();		
	}
    return _dataFormat;
  }

  public void setFormat(ExtractDataFormat format) {
    _dataFormat = format; 
  }

  /**
   * Unlike getFormat, this leaves the per-format properties alone and has no guard for a panel
   * that has not been built.
   */
  public ExtractDataFormat getFormatForPrefs() {
    _dataFormat.isExportEnabled(_exportData.isSelected());
    String formatString = (String)_format.getSelectedItem();
    _dataFormat.setFormat(formatString);
    return _dataFormat;
  }  

  public ExtractDataFormat getFormatProperties() {
    _formatOptions.getFormatProperties();
    return _dataFormat;
  }
  
  /**
   * The order matters. With true, the listener is attached before the box is unchecked, so
   * unchecking disables the format options and the user can re-check it. With false, the box is
   * checked while the listener is still attached, which re-enables the options, then it is greyed
   * out and the listener is dropped.
   */
  public void allowDisable(boolean disable) {
	    if (disable) {
	    	addExportListener();
	    }
	    _exportData.setSelected(!disable);
	    _exportData.setEnabled(disable);
	    if (!disable) {
	    	removeExportListener();
	    }
  }
  
  /**
   * The argument only sets whether the checkbox can be clicked and leaves its selection unchanged.
   * The listener is attached only while the box can be toggled.
   */
  public void isExportCheckboxEnabled(boolean disable) {
	    _exportData.setEnabled(disable);
	    if (disable) {
	    	addExportListener();
	    } else {
	    	removeExportListener();
	    }
  }
  
  public boolean isExportEnabled() {
	    return _dataFormat.isExportEnabled();
  }

  /**
   * Writes only to the model. A later getFormat overwrites this value from the checkbox once the
   * panel exists.
   */
  public void isExportEnabled(boolean state) {
	    _dataFormat.isExportEnabled(state);
  }
  
  public void setExportSelected(boolean state) {
	    _exportData.setSelected(state);
  }
  
  public JPanel getPanel() {
    _optionsPanel = new JPanel(new GridBagLayout());
    _dataOptionsPanel = new JPanel(new BorderLayout());

    int cnt = 0;
    _exportData = new JCheckBox();
    ResourceUtils.resButton(_exportData, ExportWizArb.getString("OPT_TITLE_DATA"));
    _exportData.setSelected(_dataFormat.isExportEnabled());
    
    // Preferences usage attaches neither the export nor the format listener, so the options there
    // do not follow the checkbox or rebuild on a format change.
    if (_usage != ExtractDataFormat.EXPORT_PREFERENCES) {
        addExportListener();
        _formatPanel = _formatOptions.getFormatPanel();
        _format = _formatOptions.getFormatComponent();    	
        _optionsPanel.add(_formatPanel, new GridBagConstraints(0, ++cnt, 5, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
        // The stored format is selected before _formatListener is attached, so this first
        // selection does not trigger a rebuild.
        _format.setSelectedItem(_dataFormat.getFormat());
        _format.addItemListener(_formatListener); 
    } else {
    	_formatPanel = _formatOptions.getLimitedFormatPanel();
    	_format = _formatOptions.getFormatComponent();
        _optionsPanel.add(_formatPanel, new GridBagConstraints(0, ++cnt, 5, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
        _format.setSelectedItem(_dataFormat.getFormat());
    }
    
    JPanel boxPanel = new JPanel(new GridBagLayout());
    boxPanel.add(_optionsPanel, new GridBagConstraints(0, 0, 1, 1, 0.7, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // A gridwidth of 0 is GridBagConstraints.REMAINDER. This glue takes the spare width and keeps
    // the options at the left.
    boxPanel.add(javax.swing.Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 0, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    TitledPane titledPane = new TitledPane(_exportData, boxPanel);
    _dataOptionsPanel.add(titledPane, BorderLayout.CENTER);

    return _dataOptionsPanel;
  }
  
  public JPanel getFormatPanel() {
    _formatOptions.getFormatPanel();
    return _formatPanel;
  }

  
  /**
   * Add listener on the export checkbox that enables the format options
   */
  void addExportListener() {
	// Repeated calls leave exactly one listener on the current checkbox.
	if (!_exportListenerAdded) {
	    _exportListener = new ItemListener() {
	      public void itemStateChanged(ItemEvent e) {
	    	enableOptions(_exportData.isSelected());
	      }
	    };
	    _exportData.addItemListener(_exportListener);
	    _exportListenerAdded = true;
	   }
  }
  
  /**
   * The flag is cleared in both branches, so a later addExportListener always attaches a fresh
   * listener.
   */
  void removeExportListener() {
	  if (_exportListenerAdded) {  
		    _exportData.removeItemListener(_exportListener);
		  }
	  _exportListenerAdded = false;
  }
  

  /**
   * Enable all components shown in format options
   * @param enable options
   */
  public void enableOptions(boolean enable) {
    // _format is null until getPanel runs, so only the combo is guarded here.
    if (_format != null) _format.setEnabled(enable);
    _formatOptions.enableOptions(enable);
  }
  
  /**
   * Does the same rebuild as _formatListener from the model's current options, without touching
   * the target options. The listener is taken off the old combo and put on the new combo that the
   * rebuild returns.
   */
  public void updateFormatPanel() {
    _format.removeItemListener(_formatListener);
    _formatPanel.removeAll();
    _formatOptions.removeAll();
    _formatOptions.setOptions(_dataFormat.getOptions());
    _formatPanel = _formatOptions.getFormatPanel();
    _format = _formatOptions.getFormatComponent();
    _format.addItemListener(_formatListener);  
    _formatPanel.revalidate();
  }
  
  /**
   * Acts only on SELECTED events, because the combo also reports a DESELECTED event for the item
   * it leaves. setTargetOptions must have been called before the user changes format.
   */
  ItemListener _formatListener = new ItemListener() {
    public void itemStateChanged(ItemEvent e1) {
      if (e1.getStateChange() == ItemEvent.SELECTED) {
        _dataFormat.setFormat((String)_format.getSelectedItem());
        
        // Detached during the rebuild so that replacing the combo and its contents cannot re-enter
        // this handler.
        _format.removeItemListener(_formatListener); 
        
        // Schema qualification is shown only for formats that ExtractDataFormat.isInsert accepts.
        _dataFormat.setShowSchema(ExtractDataFormat.isInsert(_dataFormat.getFormat())); 
        
        _formatPanel.removeAll();
        _formatOptions.removeAll();
        _formatOptions.setOptions(_dataFormat.getOptions());
        _formatPanel = _formatOptions.getFormatPanel();
        _format = _formatOptions.getFormatComponent();
        
        String ext = "sql";
        // If a DDL panel exists with extraction enabled, the combined output keeps "sql". With no
        // DDL panel, or with DDL extraction off, the chosen format's own extension is used.
        if (_ddlOptions == null || (_ddlOptions != null && !_ddlOptions.getFormat().isExtractEnabled())) ext = _dataFormat.getFileExtension();
        _targetOptions.adjustSaveAs(ext, _dataFormat);
        
        _targetOptions.setEncodings(_dataFormat);
        _format.addItemListener(_formatListener); 
        
        _formatPanel.revalidate();
      }
    }
  };
  
  ItemListener _formatPreferencesListener = new ItemListener() {
	    public void itemStateChanged(ItemEvent e1) {
	      if (e1.getStateChange() == ItemEvent.SELECTED) {
	        _dataFormat.setFormat((String)_format.getSelectedItem());
	        _targetOptions.setEncodings(_dataFormat);
	      }
	    }
	  };

}
