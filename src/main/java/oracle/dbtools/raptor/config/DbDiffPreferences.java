/*
 * Builds a preferences page for comparison settings: a DDL options panel and a titled target
 * options panel are placed in an inner form, and that form is wrapped in a pane that scrolls only
 * vertically. The constructor prepares the DDLFormat and the DDL panel, and jbInit creates the
 * target panel and assembles the layout. onExit validates the target settings, then saves the
 * target format followed by the DDL format into the DBConfig from the traversal context.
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
import javax.swing.JScrollPane;

import oracle.bali.ewt.border.TitledPane;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.dbdiff.ui.DbDiffDdlOptionsPanel;
import oracle.dbtools.raptor.export.wizard.TargetOptionsPanel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class DbDiffPreferences extends DefaultTraversablePanel
{
    private DbDiffDdlOptionsPanel        _ddlOptions;
    private TargetOptionsPanel           _targetOptions;
    
    private static final long serialVersionUID = -2739487292165944123L;
    
    public DbDiffPreferences()
    {
        super();
        setHelpID("f1_dbworksheetExportparam_html");
        try {
            // The no-argument DDLFormat is used here. It has DDL, extract and generate options
            // enabled and the show-DDL option turned off.
            DDLFormat format = new DDLFormat();
            format.setDDLOptionsEnabled(true);
            format.setShowDDLOptionsEnabled(false);
            format.isExtractEnabled(true);
            format.setShowGenerateOptionsEnabled(true);

            _ddlOptions = new DbDiffDdlOptionsPanel(format);
            _ddlOptions.setUsage(DbDiffDdlOptionsPanel.PREFERENCES);
            jbInit();
        } catch (Exception e) {
            // Errors are only logged, with the top stack frame as the message, and the page is
            // left with whatever had been built by then.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }
    
    private void jbInit() throws Exception
    {
        this.setLayout(new GridBagLayout());

        JPanel exportForm = new JPanel(new GridBagLayout());

        // The first row is added at gridy 0 without incrementing line, and the later rows use
        // ++line, so they land at 1 and 2.
        int line = 0;
        JPanel colsPanel = null;
        Component colsForm = null;
        
        colsPanel = _ddlOptions.getPanel();
        exportForm.add(colsPanel,
                new GridBagConstraints(0, line, 3, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(10, 8, 0, 0), 0, 0));
        
        // This panel is built from two int arguments rather than a preconfigured TargetFormat, so
        // onExit reads the format back through getFormat.
        _targetOptions = new TargetOptionsPanel(this, 0, 2);
        JLabel saveOptionLbl = new JLabel(PreferencesArb.getString("DIFF_OPTIONS"));
        JPanel targetpanel = new JPanel(new GridBagLayout());
        // The options panel sits in column 0 without fill, and the glue in columns 1 to 2 has full
        // weight and takes the spare width, so the panel keeps its preferred size on the left.
        targetpanel.add(_targetOptions.getPanel(true, true),
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(0, 8, 0, 0), 0, 0));
        targetpanel.add(Box.createGlue(),
                new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        
        TitledPane optionsPane = new TitledPane(saveOptionLbl, targetpanel);
        exportForm.add(
                optionsPane,
                new GridBagConstraints(0, ++line, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(16, 8, 0, 0), 0, 0));
        
        colsForm = Box.createGlue();
        exportForm.add(colsForm, new GridBagConstraints(0, ++line, 2, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 8, 0, 0), 0, 0));
        
        // The horizontal scroll bar is never shown, so the form width follows the viewport and
        // only overflowing height scrolls.
        JScrollPane scrollpane = new JScrollPane(exportForm,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        // The scroll pane sits in row 1 and fills and springs in both directions, so it grows with
        // the page.
        this.add(scrollpane, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
 
    }    
    
    @Override
    public void onEntry(TraversableContext context)
    {
    }

    /**
     * Only the target options are validated, and a nonzero result throws with the format's message
     * before either format is saved. The DDL format is saved without its own check, after the
     * target format.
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
