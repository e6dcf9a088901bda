/*
 * Builds a preference page that lays out the import directory, file encoding, load limit, preview
 * limit, maximum length and NLS numeric controls in a GridBagLayout, one row per setting. The
 * constructor builds the layout once. The IDE then calls onEntry to fill the controls and onExit
 * to write them back. The import directory is read and written directly as the "IMPORTDIR" string
 * in DBConfig, while each sub-panel loads and saves its own values through its own onEntry and
 * onExit with the same context. A construction failure is logged rather than thrown, so the rows
 * added before the failure stay on the page.
 */
package oracle.dbtools.raptor.config;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.data.ui.EncodingsPanel;
import oracle.dbtools.raptor.data.ui.LoadLimitPanel;
import oracle.dbtools.raptor.data.ui.MaxLengthPanel;
import oracle.dbtools.raptor.data.ui.PreviewLimitPanel;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Preference panel for the general data import settings.
 */
public class ImportPreferences extends DefaultTraversablePanel {
    /**
     * onEntry and onExit dereference these panels, so they rely on jbInit having assigned every
     * one of them.
     */
    private URLFileChooser.URLFileChooserPanel importFilePanel;
	private PreviewLimitPanel previewLimitPanel;
	private LoadLimitPanel loadLimitPanel;
    private MaxLengthPanel maxLengthPanel;
	private EncodingsPanel encodingsPanel;
    private ImportNlsNumericPanel nlsNumericPanel;

    private static final long serialVersionUID = -2739487292165944123L;
    

    
    public ImportPreferences() {
        super();
        this.setHelpID("f1_dbworksheetImportparam_html");

        try {
            jbInit();
        } catch (Exception ex) {
            // The log message is the top stack frame of the exception, and the full exception is
            // attached for its trace.
            Logger.getLogger(this.getClass().getName())
                    .log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        }

    }

    private void jbInit() throws Exception {
        this.setLayout(new GridBagLayout());
        
        // Grid row counter that starts at 1, so row 0 stays empty. Each setting increments it
        // before adding its pair: the import directory is row 1, encoding 2, load limit 3, preview
        // limit 4, max length 5, NLS numeric 6 and the glue 7.
        int i = 1;
        
        // The message carries a mnemonic marker: stripMnemonic gives the visible text and
        // getMnemonicKeyCode gives the key, so the label text and shortcut come from one string.
        JLabel importFileLabel = new JLabel(StringUtils.stripMnemonic(oracle.dbtools.raptor.Messages.getString("ImportPreferences.3")));
        importFileLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(oracle.dbtools.raptor.Messages.getString("ImportPreferences.3")));
        importFilePanel = URLFileChooser.createURLFileChooserPanel(0, StringUtils.stripMnemonic(oracle.dbtools.raptor.Messages.getString("ImportPreferences.3")), false, false);
        importFilePanel.setSelectionScope(1);
        importFilePanel.setPathContext("IMPORTDIR");
        // setLabelFor makes the label's mnemonic move focus to the chooser panel.
        importFileLabel.setLabelFor(importFilePanel);
        // Column 0 holds labels or check boxes with weightx 0. Column 1 holds the control,
        // spanning two columns with weightx 1.0 so it takes the spare width. Each label gets 2
        // more pixels of top inset than its control (18 against 16).
        add(importFileLabel, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(18, 0, 0, 8), 0, 0));
        add(importFilePanel, new GridBagConstraints(1, i, 2, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(16, 0, 0, 0), 0, 0));
        
        encodingsPanel = new EncodingsPanel();      
        JLabel encodingLabel = new JLabel(StringUtils.stripMnemonic(PreferencesArb.getString("IMPORT_ENCODING")));
        encodingLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("IMPORT_ENCODING")));
        // The mnemonic targets the combo box inside the encodings panel rather than the panel
        // itself, so the key focuses the combo directly.
        encodingLabel.setLabelFor(encodingsPanel.getEncodingComboBox());
        i++;
        add(encodingLabel, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0));
        add(encodingsPanel,       new GridBagConstraints(1, i, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));    

        loadLimitPanel = new LoadLimitPanel(false);        
        // For the three limit settings, the panel's check box sits in column 0 in place of a
        // label, and its value component sits in column 1, one column wide with no horizontal
        // weight.
        JCheckBox useLoadLimitComponent = loadLimitPanel.getUseLoadLimitComponent();
        i++;
        add(useLoadLimitComponent, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0));
        add(loadLimitPanel.getLoadLimitComponent(), new GridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
		
		previewLimitPanel = new PreviewLimitPanel(false);		
		JCheckBox usePreviewCheckBox = previewLimitPanel.getPreviewLimitCheckBox();
		i++;
		add(usePreviewCheckBox, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0));
		add(previewLimitPanel.getPreviewLimitSpinBox(), new GridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
        
        maxLengthPanel = new MaxLengthPanel();      
        JCheckBox useMaxLengthCheckBox = maxLengthPanel.getMaxLengthCheckBox();
        i++;
        add(useMaxLengthCheckBox, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0));
        add(maxLengthPanel.getMaxLengthSpinBox(), new GridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
		        
        nlsNumericPanel = new ImportNlsNumericPanel();
        JCheckBox useNlsNumericCheckBox = nlsNumericPanel.getUseNlsNumeric();
        i++;        
        // The NLS numeric check box has no separate value control, so it spans all three columns
        // and gets a larger 16-pixel top inset.
        add(useNlsNumericCheckBox, new GridBagConstraints(0, i, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(16, 0, 0, 0), 0, 0));        

        // The glue row has weighty 1.0 and takes all spare vertical space, which keeps the rows
        // above packed at the top.
        Component glue = Box.createGlue();
        i++;
        add(glue, new GridBagConstraints(0, i, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            
    }
    

    @Override
    public void onEntry(TraversableContext tctx) {
        DBConfig config = DBConfig.getInstance(tctx);
        // The directory text comes straight from the IMPORTDIR key. The sub-panels then load their
        // own values from the same context.
        importFilePanel.setText(config.getString("IMPORTDIR"));
        encodingsPanel.onEntry(tctx);
		nlsNumericPanel.onEntry(tctx);
		previewLimitPanel.onEntry(tctx);
        loadLimitPanel.onEntry(tctx);
        maxLengthPanel.onEntry(tctx);
    }

    @Override
    public void onExit(TraversableContext tctx)
            throws TraversalException {
        DBConfig config = DBConfig.getInstance(tctx);
        // The chooser's current text is stored under the same IMPORTDIR key that onEntry reads,
        // before each sub-panel saves its own value.
        config.putString("IMPORTDIR", importFilePanel.getText());
        encodingsPanel.onExit(tctx);
		nlsNumericPanel.onExit(tctx);
		previewLimitPanel.onExit(tctx);
        loadLimitPanel.onExit(tctx);
        maxLengthPanel.onExit(tctx);
    }
    
}
