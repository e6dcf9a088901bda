/*
 * Swing panel where the user sets a staging table suffix and chooses whether the staging table is
 * dropped. It also moves those two settings between its widgets and DBConfig for a wizard step.
 * The constructor lays out the components once. onEntry then loads the saved suffix and drop flag
 * into them, and onExit writes the current widget values back under the same two keys. Both
 * traversal methods use the fields directly, so they depend on the constructor having built the
 * components first.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.PreferencesArb;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class StagingTableOraPanel extends JPanel {
    private static final long serialVersionUID = -2739487292165944123L;
    
    
    /**
     * Starts selected in initPanel, but onEntry replaces that with the stored
     * IMPORT_ORA_STAGE_DROP value.
     */
    private JCheckBox _dropCheckBox;
    private JLabel _stagingTableSuffixLabel;
    private JTextField _stagingTableSuffixValue;

    public StagingTableOraPanel() {
        super();
        try {
            jbInit();
        } catch (Exception e) {
        	Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    private void jbInit() throws Exception {
        setLayout(new GridBagLayout());
        initPanel();
    }

    public JCheckBox getCheckBox() {
        return _dropCheckBox;
    }

    /**
     * Row 0 holds the suffix label in column 0 and its text field in column 1, and row 1 holds the
     * drop checkbox in column 0. Calling the lazy getters here is what creates the label and text
     * field that onEntry and onExit later reach through the fields.
     */
    void initPanel() {
        // -- create remaining components
        add(getStagingTableSuffixLabel(),
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                                   GridBagConstraints.BOTH, new Insets(8, 0, 6, 0), 0, 0));
        add(getStagingTableSuffixValue(), 
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                                   GridBagConstraints.BOTH, new Insets(6, 8, 6, 0), 0, 0));
        
        _dropCheckBox = new JCheckBox();
        _dropCheckBox.setSelected(true);
        ResourceUtils.resButton(_dropCheckBox, ImportResources.getString("METHOD_DROP_STAGING"));
        add(_dropCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
                                   GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    }

    /**
     * Created on the first call and reused after that. The same resource string is read twice:
     * once with its mnemonic marker stripped for the visible text, and once to extract the
     * mnemonic key code.
     */
    protected JLabel getStagingTableSuffixLabel() {
        if (_stagingTableSuffixLabel == null) {
            _stagingTableSuffixLabel = new JLabel();
            _stagingTableSuffixLabel.setText(StringUtils.stripMnemonic(PreferencesArb.getString("IMPORT_ORA_STAGING_SUFFIX_LABEL")));
            _stagingTableSuffixLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("IMPORT_ORA_STAGING_SUFFIX_LABEL")));
        }
        return _stagingTableSuffixLabel;
    }
    
    protected Component getStagingTableSuffixValue() {
        if (_stagingTableSuffixValue == null) {
            _stagingTableSuffixValue = new JTextField("",20);
        }
        return _stagingTableSuffixValue;
    }
    
    /**
     * Overwrites whatever the widgets held, including the checkbox default and any earlier typing,
     * with the values stored in the context's configuration.
     */
    public void onEntry(TraversableContext traversableContext)   {
        DBConfig config = DBConfig.getInstance(traversableContext);
        _stagingTableSuffixValue.setText(config.getString("IMPORT_ORA_STAGE_SUFFIX"));
        _dropCheckBox.setSelected(config.getBoolean("IMPORT_ORA_STAGE_DROP"));
    }
    
    /**
     * Writes back under the same keys onEntry reads, so a later onEntry on the same context shows
     * these values again.
     */
    public void onExit(TraversableContext traversableContext) throws TraversalException {
        DBConfig config = DBConfig.getInstance(traversableContext);
        config.putBoolean("IMPORT_ORA_STAGE_DROP", _dropCheckBox.isSelected());
        config.putString("IMPORT_ORA_STAGE_SUFFIX", _stagingTableSuffixValue.getText());
    }
}
