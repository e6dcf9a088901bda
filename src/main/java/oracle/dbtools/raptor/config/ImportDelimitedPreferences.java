/*
 * Preferences page for delimited-file import options. It embeds the format panel from an
 * ImportFormatOptionsPanel built for IMPORT_PREFERENCES with the lowercased format name. On exit,
 * it casts that panel's format properties to ImportDataFormat and saves them into the DBConfig for
 * the traversal context. Nothing is refreshed on entry.
 */
package oracle.dbtools.raptor.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JPanel;

import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.ui.ImportFormatOptionsPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class ImportDelimitedPreferences extends DefaultTraversablePanel {

    private static final long serialVersionUID = -2739487292165944123L;

    /**
     * Supplies both the embedded panel and the properties saved on exit.
     */
    private ImportFormatOptionsPanel _formatOptions;
    private JPanel _dataPanel;
    /**
     * Starts at 0 and is pre-incremented, so the format panel lands on grid row 1 and the glue on
     * row 2.
     */
    private int _row;

    public ImportDelimitedPreferences() {
        super();
        setHelpID("f1_dbworksheetImportparam_html");
        // Layout errors are logged at WARNING, with the top stack frame as the message, rather
        // than thrown, so the page may be left partly built.
        try {
            jbInit();
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),
                            e);
        }
    }

    /**
     * Builds the panel layout
     */
    private void jbInit() throws Exception {
        setLayout(new GridBagLayout());

        // The format name is passed lowercased, here "delimited".
        _formatOptions = new ImportFormatOptionsPanel(BaseDataFormat.IMPORT_PREFERENCES,
                                                      "Delimited".toLowerCase());
        _dataPanel = _formatOptions.getFormatPanel();
        // Spans three columns, fills horizontally only, and is anchored top-left below a 10-pixel
        // gap.
        this.add(_dataPanel, new GridBagConstraints(0, ++_row, 3, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

        // All spare space goes to this glue in both directions, so the format panel stays at the
        // top.
        this.add(Box.createGlue(), new GridBagConstraints(0, ++_row, 2, 1, 1.0D, 1.0D,
                                                          GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                          new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * @see oracle.ide.panels.TraversablePanel#onEntry(oracle.ide.panels.TraversableContext)
     */
    public void onEntry(TraversableContext context) {
    }

    /**
     * @see oracle.ide.panels.TraversablePanel#onExit(oracle.ide.panels.TraversableContext)
     */
    public void onExit(TraversableContext context) throws TraversalException {
        ((ImportDataFormat) _formatOptions.getFormatProperties()).saveFormatPreferences(DBConfig.getInstance(context));
    }
}
