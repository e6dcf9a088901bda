/*
 * A Swing panel for export target options: save-as type, compression, encoding, the target file or
 * directory, and open/script/date check boxes, all backed by one TargetFormat. The constructors
 * build the format and the file chooser. getPanel then lays out the controls and loads their
 * values from the format through setFormat. getFormat writes the widget state back into that same
 * format. saveAsTypeChanged, adjustSaveAs, enableOpen and setEncodings keep the path text, enabled
 * states and encoding list in line with the chosen type and data format.
 */
package oracle.dbtools.raptor.export.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.URL;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.ddl.DDLResources;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.util.Encodings;
import oracle.ide.util.ResourceUtils;

public class TargetOptionsPanel extends JPanel {
    private static final long serialVersionUID = 1L;
	/**
	 * Outer panel returned by getPanel: row 0 holds _saveAsLayout, row 1 the location label and
	 * chooser, and later rows the optional encoding and check boxes.
	 */
	private JPanel _saveAsPanel = null;
    private JCheckBox _openTarget = new JCheckBox();
    private JCheckBox _genScript = new JCheckBox();
    private JCheckBox _genDate = new JCheckBox();
    private JCheckBox _compression = new JCheckBox();
    private JComboBox _saveAsType = new JComboBox();
    private JComboBox _compressionType = new JComboBox();
    private JComboBox _encoding = new JComboBox();
    private JComboBox _standardEncodings = new JComboBox();
    private JComboBox _formatEncodings = new JComboBox();
    private URLFileChooser.URLFileChooserPanel _saveAsChooser;
    /**
     * Inner row for the save-as type, compression and, when the type is shown, encoding; it is
     * nested into row 0 of _saveAsPanel.
     */
    private JPanel _saveAsLayout = new JPanel(new GridBagLayout());
    /**
     * Model shared by every method here; getFormat and setFormat move values between it and the
     * widgets.
     */
    private TargetFormat _targetFormat;
    /**
     * Reassigned several times in getPanel; it ends as the file, directory or location label,
     * which the type-change methods enable and disable.
     */
    private JLabel _saveAsLabel;
    private JLabel _encodingLabel;
    /**
     * True while _encoding refers to _standardEncodings rather than a format-specific combo;
     * setEncodings uses it to decide which way to swap.
     */
    private boolean _isStandardEncodings;

    /**
     * Delegates with usage 1 and preference 1, so labels read as a file target and the check boxes
     * are not laid out.
     */
    public TargetOptionsPanel(Component component) {
        this(component, 1, 1);
    }
    
    public TargetOptionsPanel(Component component, TargetFormat targetFormat) {
        _targetFormat = targetFormat;
        initFilePanel(component);
    }
    
    public TargetOptionsPanel(Component component, int usage, int preference) {
        _targetFormat = new TargetFormat(usage, preference);
        initFilePanel(component);
    }
    
    /**
     * Returns whichever combo the field holds when called; getPanel replaces it, so the combo
     * shown is the one returned after getPanel.
     */
    public JComboBox getSaveAsTypeComponent() {
        return(_saveAsType);
    }
    
    public JCheckBox getCompressionComponent() {
        return(_compression);
    }    
    
    /**
     * Copies the widget state into the held TargetFormat and returns that same instance, not a
     * copy.
     */
    public TargetFormat getFormat() {
        _targetFormat.isOpenTarget(_openTarget.isSelected());
        _targetFormat.isGenScript(_genScript.isSelected());
        _targetFormat.isGenDate(_genDate.isSelected());        
        _targetFormat.setSaveAsType(_saveAsType.getSelectedIndex());
        // If reading the chooser text throws, the selected URL's external form is used instead, or
        // an empty string when no URL is selected.
        try {
            String fileName = _saveAsChooser.getText();
            _targetFormat.setSaveAs(fileName);
        } catch (Exception e) {
            URL url = _saveAsChooser.getSelectedURL();
            if (url != null)
                _targetFormat.setSaveAs(url.toExternalForm());
            else
                _targetFormat.setSaveAs("");            
        }
        // With encoding hidden, the format is always given "UTF8" whatever its earlier value.
        if (_targetFormat.getShowEncoding())
            _targetFormat.setEncoding(_encoding.getSelectedItem().toString());
        else
            _targetFormat.setEncoding("UTF8");
        // Compression settings are copied only when compression is shown; otherwise the format
        // keeps its existing values.
        if (_targetFormat.getShowCompression()) {
            _targetFormat.isCompressed(_compression.isSelected());
            _targetFormat.setCompressionType(_compressionType.getSelectedIndex());
        }
        return(_targetFormat);
    }

    public JPanel getPanel() {
        return getPanel(true);
    }
    public JPanel getPanel(boolean enableLabels) {
        return getPanel(enableLabels, false);
    }
    /**
     * Builds the layout from the format's show flags, usage and preference, then loads values
     * through setFormat. The encoding widgets must exist before they are placed, so initEncoding
     * runs first.
     */
    public JPanel getPanel(boolean enableLabels, boolean useMnemonic) {
        int rv = 0;
        int cv = 0;
        if (_targetFormat.getShowEncoding())
            initEncoding();            
        if (_targetFormat.getShowCompression()) {
            initCombo(_compressionType, false, _targetFormat.getCompressionTypes(), _targetFormat.getCompressionType());
            ResourceUtils.resButton(_compression, DDLResources.getString("COMPRESSION"));
            _compression.setSelected(_targetFormat.isCompressed());
        }
        ResourceUtils.resButton(_openTarget, DDLResources.getString("OPEN_FILE"));
        ResourceUtils.resButton(_genScript, DDLResources.getString("GEN_SCRIPT"));
        ResourceUtils.resButton(_genDate, DDLResources.getString("GEN_DATE"));
        //
        // Save As
        //
        _saveAsType = new JComboBox();
        // initCombo appends the format's type names and selects the format's current type index.
        initCombo(_saveAsType, false, _targetFormat.getSaveAsTypes(), _targetFormat.getSaveAsType());
        _saveAsLabel = new JLabel(StringUtils.stripMnemonic(DDLResources.getString("SAVE_AS")));        
        _saveAsLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DDLResources.getString("SAVE_AS")));
        _saveAsLabel.setLabelFor(_saveAsType);
        int cv2 = 0;
        // The label and combo go into the inner row only when the type is shown. For usage 0 the
        // top insets are 4 pixels larger (12 and 10 instead of 8 and 6).
        if (_targetFormat.getShowSaveAsType()) {
            _saveAsLabel = new JLabel(StringUtils.stripMnemonic(DDLResources.getString("SAVE_AS")));        
            _saveAsLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DDLResources.getString("SAVE_AS")));
            _saveAsLabel.setLabelFor(_saveAsType);
            _saveAsLayout.add(_saveAsLabel, new GridBagConstraints(cv2++, rv, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, _targetFormat.getUsage() == 0 ?  new Insets(12,0,0,8) : new Insets(8,0,0,8), 0, 0));
            _saveAsLayout.add(_saveAsType, new GridBagConstraints(cv2++, rv, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, _targetFormat.getUsage() == 0 ? new Insets(10,0,0,8) : new Insets(6,0,0,8), 0, 0));
        }
        if (_targetFormat.getShowCompression()) {
            // Compression takes one column and cv2 skips the next. With every part shown, the
            // columns are save-as label 0, type 1, compression 2, encoding label 4, encoding 5.
            // setEncodings re-adds the combo in the same place it was laid out.
            _saveAsLayout.add(_compression, new GridBagConstraints(cv2++, rv, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,8), 0, 0));
            cv2++;
        }
        // Encoding shares the inner row only when the save-as type is also shown; otherwise it
        // gets its own row below the chooser.
        if (_targetFormat.getShowEncoding() && _targetFormat.getShowSaveAsType()) {
            _saveAsLayout.add(_encodingLabel, new GridBagConstraints(cv2++, rv, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(8,8,0,8), 0, 0));            
            _saveAsLayout.add(_encoding, new GridBagConstraints(cv2++, rv, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(6,0,0,0), 0, 0));
        }            
        // The inner row spans two columns of the outer panel so it is not squeezed into the label
        // column of the chooser row.
        _saveAsPanel.add(_saveAsLayout, new GridBagConstraints(0, rv, 2, 1, 0.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,0,8,0), 0, 0));        
        rv++;                                       
        //
        // file or directory
        //
        _saveAsLabel = new JLabel(StringUtils.stripMnemonic(DDLResources.getString("SAVE_AS")));        
        _saveAsLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DDLResources.getString("SAVE_AS")));
        _saveAsLabel.setLabelFor(_saveAsType);
        cv2 = 0;      
        // Preference 6 gets the location label. Otherwise usage 0 reads as a directory and any
        // other usage as a file.
        if (_targetFormat.getPreference() == 6) {
            _saveAsLabel = new JLabel(StringUtils.stripMnemonic(DDLResources.getString("LOCATION_LABEL")));
        } else {
            _saveAsLabel = new JLabel(_targetFormat.getUsage() == 0 ? 
                                                                  StringUtils.stripMnemonic(DDLResources.getString("DIR_LABEL")) : 
                                                            StringUtils.stripMnemonic(DDLResources.getString("FILE_LABEL")));
        }
        // The mnemonic comes from the directory or file text chosen by usage alone.
        if (useMnemonic)
            _saveAsLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode( _targetFormat.getUsage() == 0 ? 
                                                                  DDLResources.getString("DIR_LABEL") : 
                                                            DDLResources.getString("FILE_LABEL")));
        _saveAsLabel.setLabelFor(_saveAsChooser);
        _saveAsPanel.add(_saveAsLabel, new GridBagConstraints(cv2++, rv, 1, 1, 0.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, _targetFormat.getUsage() == 0 ?  new Insets(12,0,0,8) : new Insets(2,0,0,8), 0, 0));
        // Weight 1.0 lets the chooser take all extra horizontal space in its row.
        _saveAsPanel.add(_saveAsChooser, new GridBagConstraints(cv2++, rv, 1, 1, 1.0, 0.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, _targetFormat.getUsage() == 0 ? new Insets(10,0,0,0) : new Insets(0,0,0,0), 0, 0));
                                                      
        //
        // Encoding
        //
        if (_targetFormat.getShowEncoding() && !_targetFormat.getShowSaveAsType()) {
            int cv3 = 0;            
            // The pre-increment puts encoding on the row after the chooser, with the label in
            // column 0 and the combo in column 1.
            _saveAsPanel.add(_encodingLabel, new GridBagConstraints(cv3++, ++rv, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8,0,0,8), 0, 0));            
            _saveAsPanel.add(_encoding, new GridBagConstraints(cv3, rv, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,0), 0, 0));
        }            
        //
        // other options
        //
        if (_targetFormat.getUsage() == 0 && 
            _targetFormat.getPreference() != 3 && 
            _targetFormat.getPreference() != 4 &&
            _targetFormat.getPreference() != 5) {
            int cv4 = 0;
            _saveAsPanel.add(_openTarget, new GridBagConstraints(cv4, ++rv, 3, 1, 0.0, 0.0, 
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,24), 0, 0));
            _saveAsPanel.add(_genScript, new GridBagConstraints(cv4, ++rv, 3, 1, 0.0, 0.0, 
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,24), 0, 0));
            _saveAsPanel.add(_genDate, new GridBagConstraints(cv4, ++rv, 3, 1, 0.0, 0.0, 
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,0,0,24), 0, 0));
        }
        // Runs last so every widget it sets has already been created and laid out.
        setFormat();
        return _saveAsPanel;
    }

    public void setFormat(TargetFormat targetFormat) {
        _targetFormat = targetFormat;
        setFormat();
    }
    
    /**
     * The compression check box is set before the scope is computed, because the scope reads that
     * box. setSelectedIndex needs the format's type to be a valid index into the combo.
     */
    private void setFormat() {
        _openTarget.setSelected(_targetFormat.isOpenTarget());
        _genScript.setSelected(_targetFormat.isGenScript());
        _genDate.setSelected(_targetFormat.isGenDate());        
        if (_targetFormat.getShowEncoding())
            _encoding.setSelectedItem(_targetFormat.getEncoding());
        if (_targetFormat.getShowCompression()) {
            _compression.setSelected(_targetFormat.isCompressed());
            _compressionType.setSelectedIndex(_targetFormat.getCompressionType());
        }        
        int saveAsType = _targetFormat.getSaveAsType();
        _saveAsType.setSelectedIndex(saveAsType);
        // Directories are chosen for usage 0, or for a non-zero type without compression;
        // otherwise files. For example, usage 1 with type 2 gives directories, but with
        // compression ticked it gives files.
        int scope = ((saveAsType != 0 && !_compression.isSelected()) || _targetFormat.getUsage() == 0) ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY;
        _saveAsChooser.setSelectionScope(scope);
        _saveAsChooser.setSelectedURL(null);
        _saveAsChooser.setSelectedURL(_targetFormat.getSaveAsURL());     
    }
    
    public String getFileName() {
        return (_saveAsChooser.getText());
    }
    
    public URL getSelectedURL() {
        return (_saveAsChooser.getSelectedURL());
    }
    
    public void setSelectedURL(URL url) {
        _saveAsChooser.setSelectedURL(null);
        _saveAsChooser.setSelectedURL(url);
    }
    
    //
    // File Panel
    // ================
    //

    private void initFilePanel(Component component) {
        _saveAsPanel = new JPanel(new GridBagLayout());
        // Starts in directory mode; preference 6 gets the cloud title string and a false last
        // argument, every other preference a null title and true.
        _saveAsChooser = URLFileChooser.createURLFileChooserPanel(JFileChooser.DIRECTORIES_ONLY, _targetFormat.getPreference() != 6 ? null : "Cloud Transfer Location", null , false,false,_targetFormat.getPreference() != 6);
        if (_targetFormat != null && _targetFormat.getPreference() != 0)            
        	_saveAsChooser.setPathContext(_targetFormat.getUrlPathContext());
        // The same scope rule as setFormat, but taken from the format's compression flag because
        // the check box is not set yet.
        int scope = ((_targetFormat.getSaveAsType() != 0 && !_targetFormat.isCompressed()) || _targetFormat.getUsage() == 0) ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY;
        _saveAsChooser.setSelectionScope(scope);        
    }
    
    private void initEncoding() {
        // The null label check makes this run once, so repeated getPanel calls reuse the combos
        // and keep the current selection.
        if (_encodingLabel == null) {
            _standardEncodings = new JComboBox();
            // The standard list is preselected with the format's current encoding.
            Encodings.initComboBox(_standardEncodings, true, _targetFormat.getEncoding());
            _isStandardEncodings = true;
            _encoding = _standardEncodings;
            _encodingLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("ENCODING")));
            _encodingLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("ENCODING")));        
            _encodingLabel.setLabelFor(_encoding);
        }
    }

    /**
     * Items are appended to whatever the combo already holds. The selected index must be -1 or
     * within the list, or setSelectedIndex throws IllegalArgumentException.
     */
    void initCombo(JComboBox jcb, boolean isEdit, String[] items, int selected) {
        jcb.setEditable(isEdit);
        for (String item : items) {
            jcb.addItem(item);
        }
        jcb.setSelectedIndex(selected);
    }
    
    /**
     * Rewrites the path text for the newly chosen type: types 1–3 without compression want a
     * directory, and type 4 or higher disables the target controls.
     */
    public void saveAsTypeChanged(String defaultExtension) {
        int type = _saveAsType.getSelectedIndex();
        int scope = ((type != 0 && !_compression.isSelected()) || _targetFormat.getUsage() == 0) ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY;
        _saveAsChooser.setSelectionScope(scope);
        _saveAsChooser.setEnabled(true);
        _saveAsLabel.setEnabled(true);
        // Encoding stays disabled while compression is ticked.
        enableEncoding(!_compression.isSelected());
        enableCompression(true);
        String text = _saveAsChooser.getText() != null ? _saveAsChooser.getText() : "";
        // A file target is needed: for type 0, or with compression for types below 4.
        if (type == 0 || (_compression.isSelected() && type < 4)) {
            File saveAs = new File(text);
            // For text naming an existing directory, the separator and default name are appended.
            // For example, "/tmp" with extension "sql" and no compression becomes "/tmp/" + export
            // name + ".sql".
            if (saveAs.isDirectory())
            {
                if (!text.endsWith(File.separator))
                {
                    text = text + File.separator;
                }
                if (_compression.isSelected())
                    _saveAsChooser.setText(text + DDLResources.getString("DEFAULT_DEPLOY_FILENAME") + "." + _targetFormat.getCompressionExt());
                else
                    _saveAsChooser.setText(text + DDLResources.getString("DEFAULT_EXPORT_FILENAME") + "." + defaultExtension);
            } else
            {
                // A name with a dot is treated as a file and replaced by the default name in the
                // same parent. A name without a dot is left unchanged.
                if (saveAs.getName().contains("."))
                {
                    String parent = (saveAs.getParent()) != null ? saveAs.getParent() : "";
                    if (!parent.endsWith(File.separator))
                    {
                        parent = parent + File.separator;
                    }
                    if (_compression.isSelected())
                        _saveAsChooser.setText(parent + DDLResources.getString("DEFAULT_DEPLOY_FILENAME") + "." + _targetFormat.getCompressionExt());
                    else
                        _saveAsChooser.setText(parent + DDLResources.getString("DEFAULT_EXPORT_FILENAME") + "." + defaultExtension);
                }
            }
        } else if (type < 4){
            _saveAsChooser.setEnabled(true);
            _saveAsLabel.setEnabled(true);
            enableEncoding(true);
            enableCompression(true);
            File saveAs = new File(text);
            // Existing directories are kept; a dotted file name is cut back to its parent so a
            // directory remains.
            if (!saveAs.isDirectory())
            {
                String parent = (saveAs.getParent()) != null ? saveAs.getParent() : "";
                if (saveAs.getName().contains("."))
                    _saveAsChooser.setText(parent);
            }
        } else {
            _saveAsChooser.setEnabled(false);
            _saveAsLabel.setEnabled(false);
            enableEncoding(false);  
            enableCompression(false);  
        }
    }
    
    /**
     * Makes the extension of the path text match the data format, or the compression extension
     * when compression is ticked, then updates the open check box.
     */
    public void adjustSaveAs(String defaultExtension, ExtractDataFormat dataFormat) {
        int type = _saveAsType.getSelectedIndex();
        String text = _saveAsChooser.getText() != null ? _saveAsChooser.getText() : "";
        if (type == 0 || _compression.isSelected()) {
            if (_compression.isSelected())
                defaultExtension = _targetFormat.getCompressionExt();
            _saveAsChooser.setEnabled(true);
            _saveAsLabel.setEnabled(true);
            enableEncoding(true);
            File saveAs = new File(text);
            // Only the part after the last dot is replaced, so "/out/emp.csv" with "sql" becomes
            // "/out/emp.sql", and "/out/emp" becomes "/out/emp.sql".
            if (!saveAs.isDirectory()) {
                String fileName = saveAs.getName();
                String dot = "";
                if (fileName.lastIndexOf(".") > -1) {
                    dot = text.substring(0, text.lastIndexOf(".") + 1);
                    text = dot + defaultExtension;
                }
                else 
                text = text + "." + defaultExtension;
                _saveAsChooser.setText(text);
            } else {
                // add export file name to directory
                _saveAsChooser.setText(text + (text.endsWith(File.separator) ? "" : File.separator) + DDLResources.getString("DEFAULT_EXPORT_FILENAME") + "." + defaultExtension);
            }
            // Undoes the enabling done above when compression is on.
            enableEncoding(!_compression.isSelected()); 
        } else if (type < 4){
            _saveAsChooser.setEnabled(true);
            _saveAsLabel.setEnabled(true);
            enableEncoding(true);  
            enableCompression(true);  
        } else {
            _saveAsChooser.setEnabled(false);
            _saveAsLabel.setEnabled(false);
            enableEncoding(false);  
            enableCompression(false);  
        }
        enableOpen(defaultExtension, dataFormat);
    }

    public void enableOpen(String defaultExtension, ExtractDataFormat dataFormat) {
        // Opening is cleared and disabled only for an export-enabled format whose extension equals
        // defaultExtension and that a text editor can't read. Any other case re-enables it and
        // restores the format's default open setting.
        if (dataFormat != null && dataFormat.isExportEnabled() && 
                 dataFormat.getFileExtension() != null &&
                 dataFormat.getFileExtension().equals(defaultExtension) &&
                 !dataFormat.isTextEditorReadable()) {
            _openTarget.setSelected(false);
            _openTarget.setEnabled(false);
        } else {
            _openTarget.setEnabled(true);
            _openTarget.setSelected(_targetFormat.isDefaultOpenTarget());
        }          
    }     
    
    void enableOptions(boolean enable) {
        _openTarget.setEnabled(enable);
    }
    
    void enableCompression(boolean enable) {
        if (_compression != null)
            _compression.setEnabled(enable);
    }
    
    void enableEncoding(boolean enable) {
        // A no-op until initEncoding has created the label, that is, when getPanel ran with
        // encoding shown.
        if (_encodingLabel != null) {
            _encoding.setEnabled(enable);
            _encodingLabel.setEnabled(enable);
        }
    }  
    
    public void setEncodings(ExtractDataFormat dataFormat) {
        // Swaps in an editable combo with the format's own encodings, with the first one selected.
        // Going back restores the standard combo with its earlier selection. The combo is
        // replaced in the container and place where it was laid out.
        if (dataFormat != null && dataFormat.isExportEnabled() && 
            !dataFormat.isStandardEncodings() && _isStandardEncodings) {
            // A fresh combo is built on each switch, so the format's list is re-read each time.
            _formatEncodings = new JComboBox();
            initCombo(_formatEncodings, true, dataFormat.getEncodings(), 0);
            replaceEncoding(_formatEncodings);
            _isStandardEncodings = false;
            // The component tree changed, so the panel is revalidated and repainted for the new
            // combo to appear.
            _saveAsPanel.repaint();
            _saveAsPanel.revalidate();            
        } else if (!_isStandardEncodings && _encodingLabel != null) {
            replaceEncoding(_standardEncodings);
            _saveAsPanel.repaint();
            _saveAsPanel.revalidate();            
            _isStandardEncodings = true;
        }
        
    }

    private void replaceEncoding(JComboBox combo) {
        // Requires the combo to have been laid out by getPanel; the parent is either the inner row
        // or the outer panel. Constraints are read before removal, because removing the component
        // drops them from the layout.
        Container parent = _encoding.getParent();
        GridBagConstraints constraints = ((GridBagLayout) parent.getLayout()).getConstraints(_encoding);
        parent.remove(_encoding);
        _encoding = combo;
        parent.add(_encoding, constraints);
    }

}
