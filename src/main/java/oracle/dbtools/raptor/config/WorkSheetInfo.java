/*
 * Builds the worksheet preferences page, a grid of check boxes, three numeric limit fields and an
 * embedded SQLPlusFileChooser, and copies these controls to and from the DBConfig obtained from
 * the traversal context. The panel host calls onEntry to load each stored key into its control and
 * onExit to write every control back. Each pass ends by forwarding the same context to the
 * chooser's own onEntry or onExit. A blank limit field means no limit and is stored as the text of
 * Integer.MAX_VALUE. On the next entry, that value is shown blank again for the row and history
 * limits.
 */
package oracle.dbtools.raptor.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.PositiveNumberField;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class WorkSheetInfo extends DefaultTraversablePanel {

	private static final long serialVersionUID = 0L;
	private JCheckBox m_openWorkSheet = new JCheckBox();
    private JCheckBox m_openUnsharedWorkSheet = new JCheckBox();
    /**
     * Text in the three number fields is read back through getText in onExit, where empty or
     * non-numeric text becomes Integer.MAX_VALUE before saving.
     */
    private JTextField m_maxScriptRows =  new PositiveNumberField();
    private JTextField m_maxScriptLines = new PositiveNumberField();
    private JTextField m_sqlHistoryLimit = new PositiveNumberField();
    /**
     * Keeps its own preference keys; this page only forwards onEntry and onExit to it and lays it
     * out across both columns.
     */
    private SQLPlusFileChooser m_sqlPlusOptions = new SQLPlusFileChooser();
    private JCheckBox m_saveBinds = new JCheckBox();
    private JCheckBox m_closeWorksheet = new JCheckBox();
    private JCheckBox m_promptWhenClose = new JCheckBox();
    private JCheckBox m_zebraRows = new JCheckBox();
    private JCheckBox m_autoPinresults = new JCheckBox();
    private JCheckBox m_reInitOnExit = new JCheckBox();
    private JCheckBox m_skipMetadataDetail = new JCheckBox();

        
    /**
     * Builds the layout once; a failure in jbInit is logged at WARNING with the first stack frame
     * as the message, and construction still completes with whatever controls were added before
     * the failure.
     */
    public WorkSheetInfo() {
        setHelpID(oracle.dbtools.raptor.Messages.getString("WorkSheetInfo.0"));
        try {
            jbInit();
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    /**
     * Replaces whatever the controls currently hold with the values stored in the context's
     * DBConfig; called each time the page is shown.
     */
    public void onEntry(TraversableContext context) {
        DBConfig c = DBConfig.getInstance(context);
        m_openWorkSheet.setSelected(c.getBoolean("WORKSHEETOPEN"));
        m_openUnsharedWorkSheet.setSelected(c.getBoolean("UNSHAREDWORKSHEETOPEN"));
        m_closeWorksheet.setSelected(c.getBoolean("WORKSHEETCLOSE"));
        m_promptWhenClose.setSelected(c.getBoolean("PROMPTWHENCLOSE"));
        m_zebraRows.setSelected(c.getBoolean("ZEBRA_ROWS"));
        String val = c.getString("MAXHISTORYROWS");
        // Null or the Integer.MAX_VALUE text means no limit and is shown blank; e.g. a stored
        // "500" shows as 500 and a stored "2147483647" as an empty field. The trim is used only
        // for the comparison, so the untrimmed text is what gets displayed.
        if (val != null && !val.trim().equals(Integer.valueOf(Integer.MAX_VALUE).toString())) {
            m_sqlHistoryLimit.setText(val);
        } else {
            m_sqlHistoryLimit.setText("");
        }
        val = c.getString("MAXSCRIPTROWS");
        if (val != null && !val.trim().equals(Integer.valueOf(Integer.MAX_VALUE).toString())) {
            m_maxScriptRows.setText(val);
        } else {
            m_maxScriptRows.setText("");
        }
        // Unlike the two limits above, the script line limit is displayed exactly as stored, so a
        // saved no-limit value appears as 2147483647.
        val = c.getString("MAXSCRIPTLINES");
        m_maxScriptLines.setText(val);
        m_saveBinds.setSelected(c.getBoolean("SAVEBINDS"));
		// The chooser reads its own settings from the same context.
		m_sqlPlusOptions.onEntry(context);
		m_autoPinresults.setSelected(c.getBoolean("AUTOPIN_RESULTS_TABS"));
		m_reInitOnExit.setSelected(c.getBoolean("REINIT_ON_EXIT"));
		m_skipMetadataDetail.setSelected(c.getBoolean("SKIP_METADATA_DETAIL"));
    }

    /**
     * Writes every control back to DBConfig. Numeric fields are normalised first, so the store
     * gets a decimal integer string for each limit rather than blank text.
     */
    public void onExit(TraversableContext context) throws TraversalException {
        // set the pref changes that have been made in the UI
	    DBConfig c = DBConfig.getInstance(context);
        c.putBoolean("WORKSHEETOPEN", m_openWorkSheet.isSelected());
        c.putBoolean("UNSHAREDWORKSHEETOPEN", m_openUnsharedWorkSheet.isSelected());
        c.putBoolean("WORKSHEETCLOSE", m_closeWorksheet.isSelected());
        c.putBoolean("PROMPTWHENCLOSE", m_promptWhenClose.isSelected());
        c.putBoolean("ZEBRA_ROWS", m_zebraRows.isSelected());
        
      	// Defaults that stand when a field is blank or its text fails to parse.
      	int maxScriptRows = Integer.MAX_VALUE;
        int maxScriptLines = Integer.MAX_VALUE;
        int maxHistoryRows = Integer.MAX_VALUE;
        
        try {
        	String txt = m_maxScriptRows.getText();
        	if (txt != null && !txt.trim().equals("")){
        		// Text beyond int range, such as 3000000000, makes parseInt throw, and the catch
        		// saves no limit instead.
        		maxScriptRows = Integer.parseInt(txt.trim());
        	}
        } catch (NumberFormatException e) {
        	maxScriptRows = Integer.MAX_VALUE;
        }

        try {
        	String txt = m_maxScriptLines.getText();
        	if (txt != null && !txt.trim().equals("")) {
        		maxScriptLines = Integer.parseInt(txt.trim());
        	}
        } catch (NumberFormatException e) {
          maxScriptLines = Integer.MAX_VALUE;
        }
        
        try {
        	String txt = m_sqlHistoryLimit.getText();
        	if (txt != null && !txt.trim().equals("")) {
        		maxHistoryRows = Integer.parseInt(txt.trim());
            	// Only the history limit treats zero or a negative count as no limit: "0" is saved
            	// as 2147483647.
            	if (maxHistoryRows <= 0) {
            		maxHistoryRows = Integer.MAX_VALUE;
            	}
        	}
        } catch (NumberFormatException e) {
        	maxHistoryRows = Integer.MAX_VALUE;
        }

        // Saved as strings; onEntry turns the 2147483647 of a blank row or history field back into
        // an empty field.
        c.putString("MAXSCRIPTROWS", Integer.valueOf(maxScriptRows).toString());
        c.putString("MAXSCRIPTLINES", Integer.valueOf(maxScriptLines).toString());
        c.putString("MAXHISTORYROWS", Integer.valueOf(maxHistoryRows).toString());
        c.putBoolean("SAVEBINDS", m_saveBinds.isSelected());
        c.putBoolean("AUTOPIN_RESULTS_TABS", m_autoPinresults.isSelected());
        c.putBoolean("REINIT_ON_EXIT", m_reInitOnExit.isSelected());
        c.putBoolean("SKIP_METADATA_DETAIL", m_skipMetadataDetail.isSelected());
		// The chooser saves its settings last, after this page's own keys are written.
		m_sqlPlusOptions.onExit(context);
    }

    /**
     * Lays out the controls on a GridBagLayout using a running row index. Check boxes span columns
     * 0 and 1, and each numeric field sits in column 1 beside its label in column 0.
     */
    private void jbInit() throws Exception {
        setLayout(new GridBagLayout());

        ResourceUtils.resButton(m_openWorkSheet, PreferencesArb.getString("WORKSHEETOPEN"));
        ResourceUtils.resButton(m_openUnsharedWorkSheet, PreferencesArb.getString("UNSHAREDWORKSHEETOPEN"));
        ResourceUtils.resButton(m_closeWorksheet, PreferencesArb.getString("WORKSHEETCLOSE"));
        ResourceUtils.resButton(m_promptWhenClose, PreferencesArb.getString("PROMPTWHENCLOSE"));
        ResourceUtils.resButton(m_zebraRows, PreferencesArb.getString("ZEBRA_ROWS"));
        ResourceUtils.resButton(m_saveBinds, PreferencesArb.getString("SAVEBINDS"));
        ResourceUtils.resButton(m_autoPinresults, PreferencesArb.getString("AUTOPIN_RESULTS_TAB"));
        ResourceUtils.resButton(m_reInitOnExit, PreferencesArb.getString("REINIT_ON_EXIT"));
        ResourceUtils.resButton(m_skipMetadataDetail, PreferencesArb.getString("SKIP_METADATA_DETAIL"));

        // Row is advanced after each full-width control. For a label and field pair, only the
        // field's add increments it, so both land on one row: boxes take rows 0 to 4, the fields 5
        // to 7, the chooser 8, the remaining boxes 9 to 12.
        int row = 0;
        add(m_openWorkSheet, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0
                                                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(m_openUnsharedWorkSheet, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0
                                                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(m_closeWorksheet, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0
                                                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(m_promptWhenClose, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0
                                                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(m_zebraRows, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

        // stripMnemonic gives the display text and getMnemonicKeyCode the key from the same
        // resource string; setLabelFor makes pressing that key move focus to the field.
        String mnemText = StringUtils.stripMnemonic(PreferencesArb.getString("MAXSCRIPTROWS"));
        int mnemKey = StringUtils.getMnemonicKeyCode(PreferencesArb.getString("MAXSCRIPTROWS"));
        JLabel mnemLabel = new JLabel(mnemText);
        mnemLabel.setDisplayedMnemonic(mnemKey);
        mnemLabel.setLabelFor(m_maxScriptRows);
        add(mnemLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0
                                                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        add(m_maxScriptRows, new GridBagConstraints(1, row++, 1, 1
                                                    , 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));
        
        mnemText = StringUtils.stripMnemonic(PreferencesArb.getString("MAXSCRIPTLINES"));
        mnemKey = StringUtils.getMnemonicKeyCode(PreferencesArb.getString("MAXSCRIPTLINES"));
        mnemLabel = new JLabel(mnemText);
        mnemLabel.setDisplayedMnemonic(mnemKey);
        mnemLabel.setLabelFor(m_maxScriptLines);
        add(mnemLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0
                                                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        add(m_maxScriptLines, new GridBagConstraints(1, row++, 1, 1
                                                    , 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));
        
        mnemText = StringUtils.stripMnemonic(PreferencesArb.getString("SQLHISTORY_LIMIT"));
        mnemKey = StringUtils.getMnemonicKeyCode(PreferencesArb.getString("SQLHISTORY_LIMIT"));
        mnemLabel = new JLabel(mnemText);
        mnemLabel.setDisplayedMnemonic(mnemKey);
        mnemLabel.setLabelFor(m_sqlHistoryLimit);
        add(mnemLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        add(m_sqlHistoryLimit, new GridBagConstraints(1, row++, 1, 1
                , 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));        

        // Spans both columns and fills horizontally, so the chooser stretches with the page width.
        add(m_sqlPlusOptions, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0
                                                    , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 0), 0, 0));
        
                
        add(m_saveBinds, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0
                                                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0)); 
        
        add(m_autoPinresults, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        
        add(m_reInitOnExit, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        
        add(m_skipMetadataDetail, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        
        // Glue at row 13 with weight 1.0 in both directions takes the leftover space, keeping the
        // controls packed toward the top-left.
        add(Box.createGlue(), new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0
                                                    , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        // empty label that takes up the spare horizontal space
        JLabel weight = new JLabel();
       	// An empty label in column 2, row 9, with weightx 1 shares extra width with the numeric
       	// fields in column 1 instead of leaving it all to them.
       	GridBagConstraints gbc= new GridBagConstraints();
       	gbc.weightx=1;
   	    gbc.gridy=9;
   	    gbc.gridx=2;
        this.add(weight, gbc);
       	gbc= new GridBagConstraints();
       	gbc.weightx=1;
       	gbc.weighty=1;
   	    gbc.gridy=10;
   	    gbc.gridx=0;
   	    gbc.gridwidth=2;
   	    gbc.fill=GridBagConstraints.HORIZONTAL;
    }
}
