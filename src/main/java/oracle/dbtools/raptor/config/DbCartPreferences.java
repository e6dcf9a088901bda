/*
 * Builds a preferences page with two titled target-file option sections, one under the deploy-file
 * label and one under the open-file label, and each section is backed by its own TargetFormat.
 * jbInit creates both panels and stacks them vertically, with glue at the bottom. onExit validates
 * the two formats in order and saves both into the DBConfig from the traversal context only when
 * both pass.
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

import oracle.bali.ewt.border.TitledPane;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.export.wizard.TargetOptionsPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class DbCartPreferences extends DefaultTraversablePanel
{
    private TargetOptionsPanel _targetOptions;
    private TargetOptionsPanel _targetOptionsScript;


    private static final long serialVersionUID = -2739487292165944123L;

    public DbCartPreferences()
    {
        super();
        setHelpID("f1_dbworksheetExportparam_html");
        try {
            jbInit();
        } catch (Exception e) {
            // Failures are only logged, using the top stack frame as the message, so a partly
            // built page can still be shown.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }
    
    private void jbInit() throws Exception
    {
        this.setLayout(new GridBagLayout());


        // Pre-incrementing line puts the two sections and the glue at gridy 1, 2 and 3.
        int line = 0;
        
        // The encoding, compression and save-as type controls are hidden, so the preset values
        // (not compressed, save-as type 0) cannot be changed on this page.
        TargetFormat format = new TargetFormat(0, 3);
        
        format.setShowEncoding(false);
        format.setShowCompression(false);
        format.setShowSaveAsType(false);
        format.isCompressed(false);
        format.setSaveAsType(0);
        _targetOptions = new TargetOptionsPanel(this, format);
        JLabel saveOptionLbl = new JLabel(PreferencesArb.getString("DEPLOY_FILE_OPTIONS"));
        TitledPane optionsPane = new TitledPane(saveOptionLbl, _targetOptions.getPanel());
        this.add(
                optionsPane,
                new GridBagConstraints(0, ++line, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                new Insets(16, 0, 0, 0), 0, 0));
        
        // This format is set up the same way as the first one and differs only in its second
        // constructor argument, 4 instead of 3.
        TargetFormat scriptformat = new TargetFormat(0, 4);
        
        scriptformat.setShowEncoding(false);
        scriptformat.setShowCompression(false);
        scriptformat.setShowSaveAsType(false);
        scriptformat.isCompressed(false);
        scriptformat.setSaveAsType(0);
        _targetOptionsScript = new TargetOptionsPanel(this, scriptformat);
        JLabel saveOptionsScriptLbl = new JLabel(PreferencesArb.getString("OPEN_FILE_OPTIONS"));
        TitledPane optionsScriptPane = new TitledPane(saveOptionsScriptLbl, _targetOptionsScript.getPanel());
        this.add(
                optionsScriptPane,
                new GridBagConstraints(0, ++line, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                new Insets(16, 0, 0, 0), 0, 0));
        
        // The weighted glue absorbs the extra height so both titled sections stay at the top.
        Component exportForm = Box.createGlue();
        this.add(exportForm,
                new GridBagConstraints(0, ++line, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
 
    }    
    
    @Override
    public void onEntry(TraversableContext context)
    {
    }

    /**
     * The first format is checked before the second, and a failure in either throws before
     * anything is saved. This means a bad deploy setting is reported even if the open-file setting
     * is also invalid.
     */
    @Override
    public void onExit(TraversableContext context) throws TraversalException
    {
        // This export method performs field validation
        if(_targetOptions.getFormat().validateSaveAs(this) != 0) {
            throw new TraversalException(_targetOptions.getFormat().getValidationMessage());
        }
        if(_targetOptionsScript.getFormat().validateSaveAs(this) != 0) {
            throw new TraversalException(_targetOptionsScript.getFormat().getValidationMessage());
        }
        _targetOptions.getFormat().saveFormat(DBConfig.getInstance(context));
        _targetOptionsScript.getFormat().saveFormat(DBConfig.getInstance(context));

    }
}
