/*
 * Provides the wizard page where the user picks an application file and its encoding for APEX
 * import. The constructor lays out a label and a URL file chooser, and onEntry sets the wizard's
 * buttons each time the page is shown. onExit validates the chosen path and, only when every check
 * passes, stores the file name and encoding in the traversable context under FILENAME and
 * SCRIPT.ENCODING for later pages.
 */
package oracle.dbtools.raptor.apex.importer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JLabel;

import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class ApexImportFilePanel extends DefaultTraversablePanel {
    private URLFileChooser.URLFileChooserPanel _chooser;

    public ApexImportFilePanel() {
        GridBagConstraints cons;

        setLayout(new GridBagLayout());

        _chooser =
                URLFileChooser.createURLFileChooserPanel(JFileChooser.OPEN_DIALOG,
                        ApexImportArb.getString(ApexImportArb.IMPORT_FILE_PROMPT),
                        ApexImportArb.getString(ApexImportArb.FILE_TEXT), true,true);
        // Only plain files may be picked, matching the isFile check in onExit; encodings are shown
        // and default to UTF-8, and whatever the user selects is saved on exit.
        _chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        _chooser.setPathContext("ApexImportFilePanel.chooser");
        _chooser.showEncodings(true);
        _chooser.setEncoding("UTF-8");

        cons =
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(2, 1, 0, 0), 0, 0);
        add(new JLabel(ApexImportArb.getString(ApexImportArb.FILE_TEXT)), cons);

        // Weights of 1.0 let the chooser row take the page's spare space, while the label row
        // above keeps its natural height.
        cons =
                new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 1, 10, 0), 0, 0);
        add(_chooser, cons);

        setDefaultTitle(ApexImportArb.getString(ApexImportArb.FILE_TITLE));
    }

    public void onEntry(TraversableContext tctx) {
        super.onEntry(tctx);

        tctx.getWizardCallbacks().wizardEnableButtons(false, true, false);
    }

    /**
     * Blocks leaving the page by throwing TraversalException when the text is blank, the path is
     * not a file, or ApexImporter.getInfo finds no application (no p_name) in it.
     */
    public void onExit(TraversableContext tctx) throws TraversalException {
        // Trimmed so a path made only of spaces counts as blank, and stray spaces around a pasted
        // path do not break the file check.
        String fname = _chooser.getText().trim();

        if (fname == null || fname.isEmpty()) {
            throw new TraversalException(ApexImportArb.getString(ApexImportArb.FILE_REQUIRED));
        }

        File file = new File(fname);
        if (!file.isFile()) {
            throw new TraversalException(ApexImportArb.getString(ApexImportArb.FILE_NOT_FOUND));
        }
        Map info = ApexImporter.getInfo(fname);
        if (info == null || !info.containsKey(ApexImporter.APEX_NAME)) {
            throw new TraversalException(ApexImportArb.getString(ApexImportArb.FILE_NOT_VALID));
        }

        tctx.put("FILENAME", fname);
        tctx.put("SCRIPT.ENCODING", _chooser.getEncoding());
    }
}
