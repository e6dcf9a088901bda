/*
 * Builds a titled option group for copying DDL. The header is a check box or a plain label, above
 * two mutually exclusive radio buttons for keeping or replacing existing destination objects and
 * an optional ignore-storage check box. Callers set the show flags, call getPanel, then read or
 * write the choices through the getters and setters. An item listener on the header check box
 * calls enableOptions, which enables the body controls only while the box is checked; allowDisable
 * decides whether the user can toggle it and adds or removes that listener. Label texts come
 * through protected methods that subclasses can override.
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.border.TitledPane;
import oracle.bali.share.nls.StringUtils;
import oracle.ide.util.ResourceUtils;

public class CopyDdlOptionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	public static int PREFERENCES = 0;
	public static int WIZARD = 1;

	private JPanel m_ddlCopyPanel = new JPanel();

	private JLabel m_labelDDL;
	private JCheckBox m_chkbxCopyDDL = new JCheckBox();
	private JRadioButton m_jRdoNotReplaceDest = new JRadioButton();
	private JRadioButton m_jRdoReplaceDest = new JRadioButton();
	private JCheckBox m_jChkbxIgnoreStorage = new JCheckBox();

	private ItemListener m_ddlCopyListener;
	private boolean m_ddlCopyListenerAdded = false;

	/**
	 * Read only by getPanel and the getters, so changing these after the panel is built does not
	 * alter its layout.
	 */
	private boolean m_showDDLCheckBox = true;
	private boolean m_showIgnoreStorage = true;
	private int m_usage = WIZARD;

	public CopyDdlOptionPanel()
	{
		this(WIZARD);
	}

	public CopyDdlOptionPanel(int usage)
	{
		m_usage = usage;
	}

	public JCheckBox getCopyDDLComponent()
	{
		return m_chkbxCopyDDL;
	}

	public void showDDLCheckBox(boolean bValue)
	{
		m_showDDLCheckBox = bValue;
	}

	public boolean showDDLCheckBox()
	{
		return m_showDDLCheckBox;
	}

	public void showIgnoreStorage(boolean bValue)
	{
		m_showIgnoreStorage = bValue;
	}

	public boolean showIgnoreStorage()
	{
		return m_showIgnoreStorage;
	}
	
	public void allowDisable(boolean allowdisable)
	{
		// When disabling is allowed the box starts unchecked and the user may toggle it
		m_chkbxCopyDDL.setSelected(!allowdisable);
		// With allowdisable false the box is checked and disabled and the listener is removed, so
		// the body controls keep their current enabled state.
		m_chkbxCopyDDL.setEnabled(allowdisable);

		if (allowdisable)
			addDdlCopyListener();
		else
			removeDdlCopyListener();

	}

	public JPanel getPanel()
	{
		m_ddlCopyPanel = new JPanel(new GridBagLayout());

		String ddlChkbxTxt = m_usage == WIZARD ? getStringDDLOption() : getStringDDLOptionPref();		
		ResourceUtils.resButton(m_chkbxCopyDDL, ddlChkbxTxt);
		ResourceUtils.resButton(m_jRdoNotReplaceDest, getStringDoNotReplace());
		ResourceUtils.resButton(m_jRdoReplaceDest, getStringDoReplace());
		ResourceUtils.resButton(m_jChkbxIgnoreStorage, getStringIgnoreStorage());
		
		addDdlCopyListener();

		if (m_showDDLCheckBox)
		{
			// When the check box is the header, its text is set without the mnemonic marker.
			// Otherwise a label with the same stripped text is created instead, so m_labelDDL
			// stays null in the check-box case.
			String text = m_usage == WIZARD ? getStringDDLOption() : getStringDDLOptionPref();
			m_chkbxCopyDDL.setText(StringUtils.stripMnemonic(text));
		}
		else
		{
			m_labelDDL = new JLabel(StringUtils.stripMnemonic(m_usage == WIZARD ? getStringDDLOption() : getStringDDLOptionPref()));
		}

		// Each setter labels its button from the resource string and sets its mnemonic.
		// Do-not-replace is chosen as the default before both buttons join one ButtonGroup, which
		// keeps at most one of them selected.
		setDoNotReplace(m_jRdoNotReplaceDest);	// set mnemonic for radio button
		m_jRdoNotReplaceDest.setSelected(true);

		setDoReplace(m_jRdoReplaceDest);	// set mnemonic for radio button
		
		ButtonGroup objGroup = new ButtonGroup();
		objGroup.add(m_jRdoNotReplaceDest);
		objGroup.add(m_jRdoReplaceDest);

		setIgnoreStorage(m_jChkbxIgnoreStorage);	// set mnemonic for check box
		m_jChkbxIgnoreStorage.setSelected(true);

		// This panel contains the visible items
		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridBagLayout());

		// Rows 0, 2 and 3 hold the options, with row 3 only when ignore storage is shown. The
		// weighted spacer in row 4 takes all extra space and keeps them at the top left.
		panel1.add(m_jRdoNotReplaceDest,
			new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 8, 0, 0), 0, 0));

		panel1.add(m_jRdoReplaceDest,
			new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 8, 0, 0), 0, 0));

		if (m_showIgnoreStorage)
		{
			panel1.add(m_jChkbxIgnoreStorage,
				new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(6, 8, 0, 0), 0, 0));
		}

		JPanel spacerPnl = new JPanel();
		panel1.add(spacerPnl,
			new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.PAGE_END, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		spacerPnl.setBorder(BorderFactory.createEmptyBorder());

		// This TitledPane contains all of the UI details
		JPanel tp_panel = new JPanel(new BorderLayout(0, 0));
		tp_panel.add(panel1, BorderLayout.CENTER);
		tp_panel.setBorder(BorderFactory.createEmptyBorder(0, 6, 8, 8));
		// In the label case the check box is not placed in the panel, but it still drives
		// enableOptions whenever its state is changed through the setters.
		TitledPane tpDefaultValues = new TitledPane((m_showDDLCheckBox ? m_chkbxCopyDDL : m_labelDDL), tp_panel);

		m_ddlCopyPanel.setLayout(new BorderLayout(0, 0));
		m_ddlCopyPanel.add(tpDefaultValues, BorderLayout.CENTER);

		// The listener is already attached, so checking a box that was unchecked here fires
		// enableOptions(true) and enables the body controls.
		m_chkbxCopyDDL.setSelected(true);
		return m_ddlCopyPanel;
	}

	public boolean getChkbxCopyDDL()
	{
		return m_chkbxCopyDDL.isSelected();
	}
	
	public void setChkbxCopyDDL(boolean flag)
	{
		m_chkbxCopyDDL.setSelected(flag);
	}

	public boolean getDoNotReplaceDest()
	{
		return m_jRdoNotReplaceDest.isSelected();
	}

	public boolean getDoReplaceDest()
	{
		return m_jRdoReplaceDest.isSelected();
	}

	public boolean getIgnoreStorage()
	{
		return m_jChkbxIgnoreStorage.isSelected();
	}
	
	public void setDoNotReplaceDest(boolean flag)
	{
		 m_jRdoNotReplaceDest.setSelected(flag);
	}

	public void setDoReplaceDest(boolean flag)
	{
		 m_jRdoReplaceDest.setSelected(flag);
	}

	public void setIgnoreStorage(boolean flag)
	{
		m_jChkbxIgnoreStorage.setSelected(flag);
	}
	
	/**
	 * Restores the same choices getPanel starts with: copy checked, do-not-replace chosen and
	 * storage ignored.
	 */
	public void setDefault()
	{
		m_chkbxCopyDDL.setSelected(true);
		m_jRdoNotReplaceDest.setSelected(true);
		m_jRdoReplaceDest.setSelected(false);
		m_jChkbxIgnoreStorage.setSelected(true);
	}

	public void removeDdlCopyListener()
	{
		if (m_ddlCopyListenerAdded)
			m_chkbxCopyDDL.removeItemListener(m_ddlCopyListener);

		m_ddlCopyListenerAdded = false;
	}

	void addDdlCopyListener()
	{
		if (m_ddlCopyListenerAdded == false)
		{
			m_ddlCopyListener = new ItemListener()
			{
				public void itemStateChanged(ItemEvent ie)
				{
					enableOptions(m_chkbxCopyDDL.isSelected());
				}
			};
			m_chkbxCopyDDL.addItemListener(m_ddlCopyListener);
			m_ddlCopyListenerAdded = true;
		}
	}

	/**
	 * Also sets the header box to the given state. Swing fires no item event when a button's
	 * selection does not change, so the call from the listener does not re-enter itself. An
	 * outside call that flips the box triggers the listener once more with the same value.
	 */
	public void enableOptions(boolean enabled)
	{
		m_chkbxCopyDDL.setSelected(enabled);
		m_jRdoNotReplaceDest.setEnabled(enabled);
		m_jRdoReplaceDest.setEnabled(enabled);
		m_jChkbxIgnoreStorage.setEnabled(enabled);

		// m_labelDDL exists only when getPanel built the label header.
		if (m_labelDDL != null)
			m_labelDDL.setEnabled(enabled);
	}
	
	protected String getStringDDLOption()
	{
		return CopyWizArb.getString("COPY_DDL_OPTION");
	}

	protected String getStringDDLOptionPref()
	{
		return CopyWizArb.getString("COPY_DDL_OPTION_PREF");
	}

	protected String getStringDoNotReplace()
	{
			return CopyWizArb.getString("DO_NOT_REPLACE_DEST");
	}
	
	protected String getStringDoReplace()
	{
			return CopyWizArb.getString("DO_REPLACE_DEST");
	}
	
	protected String getStringIgnoreStorage()
	{
			return CopyWizArb.getString("IGNORE_STORAGE");
	}
	
	/**
	 * Applies the DO_NOT_REPLACE_DEST string, then sets the text with its mnemonic marker stripped
	 * and sets the mnemonic from the same string. getPanel runs this after its own resButton call,
	 * so this text is the one the button keeps.
	 */
	protected void setDoNotReplace(JRadioButton radioBtn)
	{
		ResourceUtils.resButton(radioBtn, CopyWizArb.getString("DO_NOT_REPLACE_DEST"));
		radioBtn.setText(StringUtils.stripMnemonic(CopyWizArb.getString("DO_NOT_REPLACE_DEST")));
		radioBtn.setMnemonic(StringUtils.getMnemonicKeyCode(CopyWizArb.getString("DO_NOT_REPLACE_DEST")));
	}
	
	protected void setDoReplace(JRadioButton radioBtn)
	{
		ResourceUtils.resButton(radioBtn, CopyWizArb.getString("DO_REPLACE_DEST"));
		radioBtn.setText(StringUtils.stripMnemonic(CopyWizArb.getString("DO_REPLACE_DEST")));
		radioBtn.setMnemonic(StringUtils.getMnemonicKeyCode(CopyWizArb.getString("DO_REPLACE_DEST")));
	}
	
	protected void setIgnoreStorage(JCheckBox checkBox)
	{
		ResourceUtils.resButton(checkBox, CopyWizArb.getString("IGNORE_STORAGE"));
		checkBox.setText(StringUtils.stripMnemonic(CopyWizArb.getString("IGNORE_STORAGE")));
		checkBox.setMnemonic(StringUtils.getMnemonicKeyCode(CopyWizArb.getString("IGNORE_STORAGE")));
	}

}
