/*
 * Builds a titled Swing panel of radio buttons that picks the scope of a database copy (objects,
 * schemas or tablespaces) plus a maintain/consolidate pair that applies to schema copies. getPanel
 * creates the groups, default selections and layout, so the option getters only reflect a real
 * choice after it has run. An item listener on the schemas button enables the pair while schemas
 * is selected and disables it otherwise. allowDisable and the add/remove methods attach or detach
 * that listener, and a flag keeps it from being registered twice.
 */
package oracle.dbtools.raptor.databasecopy.wizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.border.TitledPane;
import oracle.bali.share.nls.StringUtils;
import oracle.ide.util.ResourceUtils;

public class CopyOptionsPanel extends JPanel  {

	private static final long serialVersionUID = 1L;

	/**
	 * Usage modes for the constructor; the no-argument constructor uses WIZARD.
	 */
	public static int PREFERENCES = 0;
    public static int WIZARD = 1;

    /** Panel that holds the Copy options section of the UI. */
    private JPanel m_optionPanel  = new JPanel();

    /**
     * getPanel puts these three in one ButtonGroup, so selecting one deselects the other two.
     */
    private JRadioButton m_jRdoSchemasCopy = new JRadioButton();
    private JRadioButton m_jRdoObjectsCopy    = new JRadioButton();
    private JRadioButton m_jRdoTablespaceCopy = new JRadioButton();
    

	/**
	 * A separate group from the copy-scope buttons; getPanel disables both, and only the schemas
	 * listener enables them.
	 */
	private JRadioButton m_jRdoMaintainSchemas = new JRadioButton();
    private JRadioButton m_jRdoConsolidateSchemas   = new JRadioButton();
    
    private int m_usage;
	private ItemListener m_optionsCopyListener;
	/**
	 * True while m_optionsCopyListener is registered on the schemas button; add checks it to avoid
	 * a second registration and remove checks it to skip an unregistered listener.
	 */
	private boolean m_optionsCopyListenerAdded = false;

    public CopyOptionsPanel() {
        this(WIZARD);
    }

    public CopyOptionsPanel(int usage) {
        m_usage = usage;
    }

    /**
     * The selection changes before the listener is added or removed, so only an already-attached
     * listener sees it. For example, allowDisable(false) with the listener attached selects
     * schemas, which runs enableOptions(true), then detaches the listener. allowDisable(true)
     * deselects schemas before attaching, so the pair's enabled state is left unchanged.
     */
    public void allowDisable(boolean enabled) {
        m_jRdoSchemasCopy.setSelected(!enabled);
        m_jRdoSchemasCopy.setEnabled(enabled);
        if (enabled) {
			addOptionsCopyListener();
        } else {
			removeOptionsCopyListener();
        }
    }

    /**
     * Each call makes a new outer panel and new ButtonGroups around the same button instances; the
     * listener is still added at most once because of the flag.
     */
    public JPanel getPanel() {
        // lay out panel
        m_optionPanel = new JPanel(new GridBagLayout());

        // set up the components
        ResourceUtils.resButton(
                m_jRdoObjectsCopy, CopyWizArb.getString("OBJECTS_COPY"));
        ResourceUtils.resButton(
                m_jRdoSchemasCopy, CopyWizArb.getString("SCHEMAS_COPY"));
        ResourceUtils.resButton(
	                m_jRdoTablespaceCopy, CopyWizArb.getString("TABLESPACE_COPY"));
        ResourceUtils.resButton(
	                m_jRdoMaintainSchemas, CopyWizArb.getString("MAINTAIN_SCHEMAS"));
        ResourceUtils.resButton(
	                m_jRdoConsolidateSchemas, CopyWizArb.getString("CONSOLIDATE_SCHEMA"));

        // Added before the defaults are set, so the setSelected calls below fire it only if they
        // actually change the schemas button's state.
        addOptionsCopyListener();

        // Text and mnemonic are taken from the same resource string: stripMnemonic gives the label
        // without its marker and getMnemonicKeyCode gives the key.
        m_jRdoObjectsCopy.setText(
                StringUtils.stripMnemonic(CopyWizArb.getString("OBJECTS_COPY")));
        m_jRdoObjectsCopy.setMnemonic(
                StringUtils.getMnemonicKeyCode(CopyWizArb.getString("OBJECTS_COPY")));
        m_jRdoObjectsCopy.setSelected(true);
        m_jRdoObjectsCopy.setActionCommand("ObjectCopyActionCommand");

        m_jRdoSchemasCopy.setText(
                StringUtils.stripMnemonic(CopyWizArb.getString("SCHEMAS_COPY")));
        m_jRdoSchemasCopy.setMnemonic(
                StringUtils.getMnemonicKeyCode(CopyWizArb.getString("SCHEMAS_COPY")));
        m_jRdoSchemasCopy.setSelected(false);
        m_jRdoSchemasCopy.setActionCommand("SchemasCopyActionCommand");
        
        m_jRdoMaintainSchemas.setText(
                StringUtils.stripMnemonic(CopyWizArb.getString("MAINTAIN_SCHEMAS")));
        m_jRdoMaintainSchemas.setMnemonic(
                StringUtils.getMnemonicKeyCode(CopyWizArb.getString("MAINTAIN_SCHEMAS")));
        // Maintain is the default sub-option; the pair gets no action command, unlike the
        // copy-scope buttons.
        m_jRdoMaintainSchemas.setSelected(true);
        m_jRdoConsolidateSchemas.setText(
                StringUtils.stripMnemonic(CopyWizArb.getString("CONSOLIDATE_SCHEMA")));
        m_jRdoConsolidateSchemas.setMnemonic(
                StringUtils.getMnemonicKeyCode(CopyWizArb.getString("CONSOLIDATE_SCHEMA")));
        m_jRdoConsolidateSchemas.setSelected(false);
        
        m_jRdoTablespaceCopy.setText(
                StringUtils.stripMnemonic(CopyWizArb.getString("TABLESPACE_COPY")));
        m_jRdoTablespaceCopy.setMnemonic(
                StringUtils.getMnemonicKeyCode(CopyWizArb.getString("TABLESPACE_COPY")));
        m_jRdoTablespaceCopy.setSelected(false);
        m_jRdoTablespaceCopy.setActionCommand("TablespaceCopyActionCommand");


        ButtonGroup oCopyGroup = new ButtonGroup();
        oCopyGroup.add(m_jRdoObjectsCopy);
        oCopyGroup.add(m_jRdoSchemasCopy );
        oCopyGroup.add(m_jRdoTablespaceCopy);

        ButtonGroup jSchemaCopyOption = new ButtonGroup();
        jSchemaCopyOption.add(m_jRdoMaintainSchemas);
        jSchemaCopyOption.add(m_jRdoConsolidateSchemas);
        
        // Objects copy is selected by default, so the schema sub-options start disabled to match
        // the listener's rule.
        m_jRdoMaintainSchemas.setEnabled(false);
        m_jRdoConsolidateSchemas.setEnabled(false);

        JPanel jpSubPanel = new JPanel();
        jpSubPanel.setLayout(new GridBagLayout());
        // Rows used are 0, 2, 3, 4 and 5 (filler). Maintain and consolidate share row 3 side by side, indented
        // 24 rather than 8 so they read as belonging to the schemas option.
        jpSubPanel.add(m_jRdoObjectsCopy, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 8, 0, 0), 0, 0));
        jpSubPanel.add(m_jRdoSchemasCopy, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 8, 0, 0), 0, 0));
        jpSubPanel.add(m_jRdoMaintainSchemas, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 24, 0, 0), 0, 0));
        jpSubPanel.add(m_jRdoConsolidateSchemas, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 24, 0, 0), 0, 0));        
        jpSubPanel.add(m_jRdoTablespaceCopy, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 8, 0, 0), 0, 0));

        // A filler

        JPanel fillpanel = new JPanel();
        // The filler spans both columns and takes all the weight (1.0, 1.0), so spare space goes
        // to it and the buttons stay packed at the top-left.
        jpSubPanel.add(fillpanel, new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.PAGE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                0, 0));

        fillpanel.setBorder(BorderFactory.createEmptyBorder());

        JPanel jpItem = new JPanel(new BorderLayout());
        jpItem.add(jpSubPanel, BorderLayout.CENTER);
        jpItem.setBorder(BorderFactory.createEmptyBorder(0, 6, 8, 8));

        TitledPane labelTitle = new TitledPane(
                new JLabel(CopyWizArb.getString("COPY_OPTIONS")), jpItem);

        m_optionPanel.setLayout(new BorderLayout());
        m_optionPanel.add(labelTitle, BorderLayout.CENTER);
        return m_optionPanel;
    }

    /**
     * Returns the live button so callers can add listeners or change its state directly.
     */
    public JRadioButton getObjectsCopyComponent() {
        return m_jRdoObjectsCopy;
    }

    public boolean getObjectsCopyOption() {
        return m_jRdoObjectsCopy.isSelected();
    }

    /**
     * Once grouped, Swing's ButtonGroup ignores a request to deselect, so passing false leaves a
     * selected button selected; select a different button instead.
     */
    public void setObjectsCopyOption(boolean selected) {
        m_jRdoObjectsCopy.setSelected(selected);
    }

    public JRadioButton getSchemasCopyComponent() {
        return m_jRdoSchemasCopy;
    }

    public boolean getSchemasCopyOption() {
        return m_jRdoSchemasCopy.isSelected();
    }

    public void setSchemasCopyOption(boolean selected) {
        m_jRdoSchemasCopy.setSelected(selected);
    }

    public JRadioButton getTablespaceCopyComponent() {
        return m_jRdoTablespaceCopy;
    }

    public boolean getTablespaceCopyOption() {
        return m_jRdoTablespaceCopy.isSelected();
    }

    public void setTablespaceCopyOption(boolean selected) {
        m_jRdoTablespaceCopy.setSelected(selected);
    }
    public boolean getMaintainSchemasOption() {
        return m_jRdoMaintainSchemas.isSelected();
    }
    public void setMaintainSchemasOption(boolean selected) {
        m_jRdoMaintainSchemas.setSelected(selected);
    }    
    public boolean getConsolidateSchemasOption() {
        return m_jRdoConsolidateSchemas.isSelected();
    }
    public void setConsolidateSchemasOption(boolean selected) {
        m_jRdoConsolidateSchemas.setSelected(selected);
    }
    
    /**
     * Selecting objects makes the group deselect the others, so the two false calls do not change
     * anything once grouped. If schemas was selected, its listener disables the pair. The
     * maintain/consolidate choice itself is not reset.
     */
    public void setDefault() {
        m_jRdoObjectsCopy.setSelected(true);
        m_jRdoSchemasCopy.setSelected(false);
        m_jRdoTablespaceCopy.setSelected(false);
    }
    
	/**
	 * The flag is cleared even when nothing was registered, so a later add always registers a
	 * fresh listener.
	 */
	public void removeOptionsCopyListener(){
		if (m_optionsCopyListenerAdded) {
			m_jRdoSchemasCopy.removeItemListener(m_optionsCopyListener);
		}
		m_optionsCopyListenerAdded = false;		
	}

	void addOptionsCopyListener(){
		if (!m_optionsCopyListenerAdded){
			// A new listener object is created on each registration. It reads the button's current
			// state rather than the event's, so select and deselect events both route through
			// enableOptions.
			m_optionsCopyListener = new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent e) {
					enableOptions(m_jRdoSchemasCopy.isSelected());
				}
			};
			m_jRdoSchemasCopy.addItemListener(m_optionsCopyListener);
		    m_optionsCopyListenerAdded = true;
		}
	}
	
	/**
	 * Changes only enablement, not selection, so the pair keeps its last choice while disabled and
	 * getMaintainSchemasOption still reports it.
	 */
	void enableOptions(boolean value) {
		m_jRdoMaintainSchemas.setEnabled(value);
		m_jRdoConsolidateSchemas.setEnabled(value);	
	}



}
