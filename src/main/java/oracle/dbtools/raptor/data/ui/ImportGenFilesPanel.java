/*
 * Shows a single directory chooser for the folder that receives generated files. On entry the
 * chooser is filled from the import properties in the traversal context, or from the
 * IMPORT_LDR_GEN_DIR preference when those properties or their directory are absent. The chosen
 * text is read back through getSelectedDirectory.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.panels.TraversableContext;

public class ImportGenFilesPanel extends JPanel {

    private URLFileChooser.URLFileChooserPanel _importFilePanel;
    private ImportProperties _iProps;
    private static final long serialVersionUID = -2739487292165944123L;

    public ImportGenFilesPanel() {
        try {
            jbInit();
        } catch (Exception exc) {
            // A construction failure is logged as a warning, using the top stack frame as the
            // message, rather than thrown.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, exc.getStackTrace()[0].toString(), exc);
        }
    }

    private void jbInit() throws Exception {
        setLayout(new GridBagLayout());
        initFilePanel();
    }

    public String getSelectedDirectory() {
        // Returns the field text exactly as entered, without checking that the directory exists.
        return _importFilePanel.getText();
    }

    public void setCurrentDirectory(String directory) {
        _importFilePanel.setText(directory);
    }

    void initFilePanel() {
        int row = 0;

        this._importFilePanel = URLFileChooser.createURLFileChooserPanel(0, "", false, false);
        this._importFilePanel.setSelectionScope(1);
        this._importFilePanel.setPathContext(getClass().getName() + "._genFileChooser");


        add(this._importFilePanel, new GridBagConstraints(0, row, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
                0));
    }

    //falls back to the stored preference when the import properties have no directory
    public void onEntry(TraversableContext context) {
        // The context entry must be an ImportProperties or be absent; any other type fails the
        // cast.
        _iProps = (ImportProperties) context.get("IMPORT_PROPERTIES");
        if (_iProps != null) {
            String dirName = (String) _iProps.get(ImportKeys.GENDIR);
            if (dirName != null) {
                setOptions(dirName);
            } else {
                // With import properties present but no directory set, the preference comes from
                // the global DBConfig instance; without properties, from the context's instance.
                setOptions(DBConfig.getInstance().getString("IMPORT_LDR_GEN_DIR"));
            }
        } else {
            setOptions(DBConfig.getInstance(context).getString("IMPORT_LDR_GEN_DIR"));
        }
    }

    public void onEntry() {
        // Without a context, the stored preference is always used.
        setOptions(DBConfig.getInstance().getString("IMPORT_LDR_GEN_DIR"));
    }

    private void setOptions(String dirName) {
        this._importFilePanel.setText(dirName);
    }

}
