/*
 * Builds a preferences page that stacks a DDL options panel above a titled target-file options
 * panel, then saves both settings when the user leaves the page. The constructor configures a
 * DDLFormat and wraps it in the DDL panel before jbInit lays out the page and creates the target
 * panel, so both fields exist only if construction gets through jbInit. onExit checks the target
 * settings and, if they pass, writes the target format and then the DDL format into the DBConfig
 * obtained from the traversal context.
 */
package oracle.dbtools.raptor.config;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.border.TitledPane;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.export.wizard.ExportDdlOptionsPanel;
import oracle.dbtools.raptor.export.wizard.TargetOptionsPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class DbCartDeployPreferences extends DefaultTraversablePanel
{
    private ExportDdlOptionsPanel        _ddlOptions;
    private TargetOptionsPanel           _targetOptions;
    
    private static final long serialVersionUID = -2739487292165944123L;
    
    public DbCartDeployPreferences()
    {
        super();
        setHelpID("f1_dbworksheetExportparam_html");
        try {
            // The show flags are fixed on the format before the options panel is built from it:
            // alter and dependency options are switched off and the others on.
            DDLFormat format = new DDLFormat(3);
            format.setShowDDLOptionsEnabled(true);
            format.setShowAlter(false);
            format.setShowSegments(true);
            format.setShowDrop(true);
            format.setShowCascade(true);
            format.setShowGrant(true);
            format.setShowDep(false);
            format.setShowConstraint(true);
            format.setShowRefConstraint(true);
            format.setShowTrigger(true);
            format.setShowTruncate(true);

            _ddlOptions = new ExportDdlOptionsPanel(format);
            _ddlOptions.setUsage(ExportDdlOptionsPanel.PREFERENCES);
            jbInit();
        } catch (Exception e) {
            // Any failure is only logged, with the top stack frame as the message, so the page is
            // still created and fields assigned after the failing step stay null.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }
    
    private void jbInit() throws Exception
    {
        this.setLayout(new GridBagLayout());


        // line is incremented before each add, so the rows land at gridy 1, 2 and 3 and row 0
        // stays empty.
        int line = 0;
        JPanel colsPanel = null;
        Component colsForm = null;
        
        // The export listener is detached from the DDL panel before its panel is taken and
        // embedded in this page.
        _ddlOptions.removeExportListener();
        colsPanel = _ddlOptions.getPanel();
        this.add(colsPanel,
                new GridBagConstraints(0, ++line, 3, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(16, 0, 0, 0), 0, 0));
        
        // Encoding, compression and save-as type controls are hidden, so the values preset here
        // (compressed, save-as type 1) are fixed settings the user cannot change on this page.
        TargetFormat format = new TargetFormat(0, 5);
        
        format.setShowEncoding(false);
        format.setShowCompression(false);
        format.setShowSaveAsType(false);
        format.isCompressed(true);
        format.setSaveAsType(1);
        _targetOptions = new TargetOptionsPanel(this, format);
        JLabel saveOptionLbl = new JLabel(PreferencesArb.getString("DEPLOY_FILE_OPTIONS"));
        TitledPane optionsPane = new TitledPane(saveOptionLbl, _targetOptions.getPanel());
        this.add(
                optionsPane,
                new GridBagConstraints(0, ++line, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(16, 0, 0, 0), 0, 0));
        

        // The glue has weight 1.0 in both directions and takes up the leftover space, which keeps
        // the option rows pinned to the top.
        colsForm = Box.createGlue();
        this.add(colsForm,
                new GridBagConstraints(0, ++line, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
 
    }    
    
    @Override
    public void onEntry(TraversableContext context)
    {
    }

    /**
     * Validation runs before anything is saved: a nonzero result from validateSaveAs stops the
     * traversal with the format's own message and neither format is written. On success the target
     * format is saved first, then the DDL format.
     */
    @Override
    public void onExit(TraversableContext context) throws TraversalException
    {
        // This export method performs field validation
        if(_targetOptions.getFormat().validateSaveAs(this) != 0) {
            throw new TraversalException(_targetOptions.getFormat().getValidationMessage());
        }
        _targetOptions.getFormat().saveFormat(DBConfig.getInstance(context));
        _ddlOptions.getFormat().saveFormat(DBConfig.getInstance(context));

    }
}
