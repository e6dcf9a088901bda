/*
 * Presents a titled panel of radio buttons choosing what a drag into a worksheet produces, with
 * the select choice refined by two indented sub-options, plus a prompt check box. Callers load a
 * stored choice with setDragType and setPrompt and read it back as integers with getDragType and
 * getPrompt. The canceled flag is stored for the caller, and enableJoin or disableJoin restricts
 * the join sub-option. Two action listeners keep the sub-options enabled only while select is the
 * chosen type.
 */
package oracle.dbtools.raptor.config;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.share.nls.StringUtils;
import oracle.ide.help.HelpSystem;

public class WorksheetDndOptionPanel extends JPanel {

    private static final long serialVersionUID = 1416481723588593798L;

    /**
     * Stores the flag read by isCanceled; it starts true, so a caller that never clears it sees
     * the panel as canceled.
     */
    public void setCancel(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Main choice group; at construction none of its five buttons is selected, which getDragType
	 * reports as 0.
	 */
	private ButtonGroup m_dragGroup = new ButtonGroup();
    /**
     * Sub-choice group for select; both its buttons start disabled and are only enabled by
     * selectListener or setDragType.
     */
    private ButtonGroup m_dragSelectGroup = new ButtonGroup();

    private JRadioButton m_name = new JRadioButton();
    private JRadioButton m_insert = new JRadioButton();
    private JLabel m_drag_label = new JLabel();
    private JRadioButton m_delete = new JRadioButton();
    private JRadioButton m_update = new JRadioButton();
    private JRadioButton m_select = new JRadioButton();
    private JRadioButton m_selectStar = new JRadioButton();
    private JRadioButton m_selectJoin = new JRadioButton();
    private JCheckBox m_selectPrompt = new JCheckBox();

    private boolean canceled = true;
    /**
     * When false, clicking select leaves the join option disabled, and setDragType(2) falls back
     * to individual statements.
     */
    private boolean enableJoin = true;

    public WorksheetDndOptionPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }


    /**
     * Affects only later select clicks and setDragType calls; a join button already enabled stays
     * enabled.
     */
    public void disableJoin(){
        enableJoin = false;
    }
    
    public void enableJoin(){
        enableJoin = true;
    }
    
    /**
     * Registers the help topic, builds the titled grid and wires listeners. Rows are 0 label, 1
     * name, 2 insert, 3 delete, 4 update, 5 select, and 6 to 7 the indented sub-options, with the
     * prompt box beside join in column 1.
     */
    private void jbInit() throws Exception {
        HelpSystem.getHelpSystem().registerTopic(this, "f1_worksheetdragndrop_html");
        GridBagLayout gbl = new GridBagLayout();
        // Minimum widths of 0 and 8 pixels for the two columns.
        gbl.columnWidths = new int[] { 0, 8} ;
        this.setLayout(gbl);
        this.setBorder(BorderFactory.createTitledBorder(PreferencesArb.getString("DND_TITLE")));

        m_dragGroup.add(m_name);
        m_name.setText(StringUtils.stripMnemonic(PreferencesArb.getString("DND_NAMEONLY")));
        m_name.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("DND_NAMEONLY")));
        m_name.setToolTipText(PreferencesArb.getString("DND_NAMEONLY_TIP"));
        m_drag_label.setText(PreferencesArb.getString("DND_LABEL"));
        
        m_dragGroup.add(m_insert);
        m_insert.setText(StringUtils.stripMnemonic(PreferencesArb.getString("DND_INSERT")));
        m_insert.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("DND_INSERT")));
        m_insert.setToolTipText(PreferencesArb.getString("DND_INSERT_TIP"));
        m_drag_label.setText(PreferencesArb.getString("DND_LABEL"));
        
        m_dragGroup.add(m_update);
        m_update.setText(StringUtils.stripMnemonic(PreferencesArb.getString("DND_UPDATE")));
        m_update.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("DND_UPDATE")));
        m_update.setToolTipText(PreferencesArb.getString("DND_UPDATE_TIP"));
        m_dragGroup.add(m_delete);
        m_delete.setText(StringUtils.stripMnemonic(PreferencesArb.getString("DND_DELETE")));
        m_delete.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("DND_DELETE")));
        m_delete.setToolTipText(PreferencesArb.getString("DND_DELETE_TIP"));
        m_dragGroup.add(m_select);
        m_select.setText(StringUtils.stripMnemonic(PreferencesArb.getString("DND_SELECT")));
        m_select.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("DND_SELECT")));
        m_select.setToolTipText(PreferencesArb.getString("DND_SELECT_TIP"));
        m_dragSelectGroup.add(m_selectStar);
        m_selectStar.setText(StringUtils.stripMnemonic(PreferencesArb.getString("DND_INDIVIDUAL_STATEMENTS")));
        m_selectStar.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("DND_INDIVIDUAL_STATEMENTS")));
        m_selectStar.setEnabled(false);
        m_selectStar.setToolTipText(PreferencesArb.getString("DND_INDIV_TIP"));
        m_dragSelectGroup.add(m_selectJoin);
        m_selectJoin.setText(StringUtils.stripMnemonic(PreferencesArb.getString("DND_JOIN")));
        m_selectJoin.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("DND_JOIN")));
        m_selectJoin.setEnabled(false);
        m_selectJoin.setToolTipText(PreferencesArb.getString("DND_JOIN_TIP"));
        m_selectPrompt.setText(StringUtils.stripMnemonic(PreferencesArb.getString("DND_PROMPT")));
        m_selectPrompt.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("DND_PROMPT")));
        m_selectPrompt.setToolTipText(PreferencesArb.getString("DND_PROMPT_TIP"));
        this.add(m_drag_label, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(m_name, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        
        this.add(m_insert, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        this.add(m_update, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        this.add(m_delete, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
                    , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        this.add(m_select, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        this.add(m_selectStar, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 0), 0, 0));
        this.add(m_selectJoin, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 0), 0, 0));
        // weighty 1.0 gives row 7 all spare height, keeping the options at the top.
        this.add(m_selectPrompt, new GridBagConstraints(1, 7, 1, 1, 0.0, 1.0
                    , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        
        // Runs when a non-select type is clicked. The sub-options are first taken out of their
        // group, because a button inside a ButtonGroup ignores setSelected(false). After removal
        // both can end unselected, and re-adding them restores one-at-a-time selection.
        ActionListener dragTypeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (((JRadioButton)e.getSource()).isSelected()) {
                    m_dragSelectGroup.remove(m_selectStar);
                    m_dragSelectGroup.remove(m_selectJoin);
                    m_selectStar.setSelected(false);
                    m_selectStar.setEnabled(false);
                    m_selectJoin.setSelected(false);
                    m_selectJoin.setEnabled(false);
                    m_dragSelectGroup.add(m_selectStar);
                    m_dragSelectGroup.add(m_selectJoin);
                }
            }
        };
        // Select click: defaults to individual statements and enables join only while enableJoin
        // is true.
        ActionListener selectListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (((JRadioButton)e.getSource()).isSelected()) {
                    m_selectStar.setEnabled(true);
                    m_selectStar.setSelected(true);
                    m_selectJoin.setEnabled(enableJoin);
                }
            }
        };
        m_name.addActionListener(dragTypeListener);
        m_insert.addActionListener(dragTypeListener);
        m_delete.addActionListener(dragTypeListener);
        m_update.addActionListener(dragTypeListener);
        m_select.addActionListener(selectListener);        
    }
    
    /**
     * @return D_SELECT_DCL = 0;
               D_SELECT = 1;
               D_SELECT_JOIN = 2;
               D_INSERT = 3;
               D_UPDATE = 4;
               D_DELETE = 5;
               D_NAME = 6;

     */
    public int getDragType() {
        // Stays 0 when nothing in the main group is selected.
        int type = 0; 
        if (m_insert.isSelected()) {
            type = 3;
        } else if (m_delete.isSelected()){
            type = 5;
        } else if (m_update.isSelected()){
            type = 4;
        } else if (m_select.isSelected()){
            // Join counts only if selected; select with neither sub-option selected still yields
            // 1. E.g. select plus join gives 2, and select plus individual statements gives 1.
            if (m_selectJoin.isSelected()){
                type = 2;
            } else {
                type = 1;
            }
        } else if (m_name.isSelected()){
            type = 6;
        }
        return type;
    }

    /**
     * @param t D_SELECT_DCL = 0;
               D_SELECT = 1;
               D_SELECT_JOIN = 2;
               D_INSERT = 3;
               D_UPDATE = 4;
               D_DELETE = 5;
               D_NAME = 6;
     */
    public void setDragType(int t) {
        // setSelected fires no action events, so the listeners do not run here, and each case sets
        // the sub-options itself. Values outside 0 to 6 change nothing.
        switch (t){
        case 0:
            // nothing is selected for this type
            break;
        case 1:
            m_select.setSelected(true);
            m_selectStar.setSelected(true);
            m_selectStar.setEnabled(true);
            m_selectJoin.setEnabled(enableJoin);
            break;
        case 2:
                m_select.setSelected(true);
                // With joins disabled, 2 selects individual statements instead, so a later
                // getDragType returns 1.
                m_selectJoin.setSelected(enableJoin);
                m_selectStar.setSelected(!enableJoin);
                m_selectStar.setEnabled(true);
                m_selectJoin.setEnabled(enableJoin);
                break;
        case 3:
            // The sub-options keep whatever selection and enabled state they had; only the main
            // button changes.
            m_insert.setSelected(true);
            m_select.setEnabled(true);
            break;
        case 4:
            m_update.setSelected(true);
            m_select.setEnabled(true);
            break;
        case 5:
            m_delete.setSelected(true);
            m_select.setEnabled(true);
            break;
        case 6:
            m_name.setSelected(true);
            break;
        }                    
    }
    
    /**
     * Shows the panel alone in a dialog for a visual check; nothing is read back from it.
     */
    public static void main(String[] args) {
        JDialog d = new JDialog();
        d.setLayout(new BorderLayout());
        d.add(new WorksheetDndOptionPanel() , BorderLayout.CENTER);
        d.pack();
        d.setLocationRelativeTo(null);
        d.setVisible(true);
    }


    /**
     * @return 0 to prompt, 1 not to prompt
     */
    public int getPrompt() {
        // Checked maps to 0 and unchecked to 1.
        if (m_selectPrompt.isSelected()) {
            return 0;
        }
        return 1;
    }


    public void setPrompt(int prompt) {
        // Only 0 checks the box; any other value, e.g. 1 or -1, clears it, so getPrompt then
        // returns 1.
        if (prompt == 0) {
            m_selectPrompt.setSelected(true);
        } else{
            m_selectPrompt.setSelected(false);
        }
    }
}
