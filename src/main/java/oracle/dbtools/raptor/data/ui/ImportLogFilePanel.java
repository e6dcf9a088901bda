/*
 * Shows a single directory chooser for the loader log directory. On entry it is filled from the
 * LOGDIRNAME import property in the traversal context, falling back to the IMPORT_LDR_LOG_DIR
 * preference. onExit saves the chooser's text back to that preference, so the next entry without a
 * property starts from the last directory used.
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
import oracle.dbtools.raptor.config.PreferencesArb;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class ImportLogFilePanel extends JPanel {

    private URLFileChooser.URLFileChooserPanel _importFilePanel;
    private ImportProperties _iProps;
    private static final long serialVersionUID = -2739487292165944123L;

    public ImportLogFilePanel() {
        try {
            jbInit();
        } catch (Exception exc) {
            // Construction errors are logged as warnings rather than thrown.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, exc.getStackTrace()[0].toString(), exc);
        }
    }

    private void jbInit() throws Exception {
        setLayout(new GridBagLayout());
        initFilePanel();
    }

    public String getSelectedDirectory() {
        return _importFilePanel.getText();
    }

    void initFilePanel() {
        int row = 0;

        this._importFilePanel = URLFileChooser.createURLFileChooserPanel(0, PreferencesArb.getString("IMPORT_LOG_DIR"),
                true, true);
        this._importFilePanel.setSelectionMode(1);
        this._importFilePanel.setSelectionScope(1);
        this._importFilePanel.setPathContext(getClass().getName() + "._logFileChooser");


        // ++row places the chooser at row 1, column 1; the empty row 0 and column 0 take no space
        // in the GridBagLayout.
        add(this._importFilePanel, new GridBagConstraints(1, ++row, 2, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
                0));
    }

    public void onEntry() {
        setOptions(DBConfig.getInstance().getString("IMPORT_LDR_LOG_DIR"));
    }

    public void onEntry(TraversableContext context) {
        _iProps = (ImportProperties) context.get("IMPORT_PROPERTIES");
        if (_iProps != null) {
            // A missing LOGDIRNAME falls back to the global DBConfig preference, while a missing
            // ImportProperties falls back to the context's instance.
            if ((String) _iProps.get(ImportKeys.LOGDIRNAME) != null) {
                setOptions((String) _iProps.get(ImportKeys.LOGDIRNAME));
            } else {
                setOptions(DBConfig.getInstance().getString("IMPORT_LDR_LOG_DIR"));
            }
        } else {
            setOptions(DBConfig.getInstance(context).getString("IMPORT_LDR_LOG_DIR"));
        }
    }

    private void setOptions(String dirName) {
        this._importFilePanel.setText(dirName);
    }

    public void onExit(TraversableContext context) throws TraversalException {
        // Stores the field text unchanged, including an empty string, as the new preference value.
        DBConfig.getInstance(context).putString("IMPORT_LDR_LOG_DIR", this._importFilePanel.getText());
    }
}
