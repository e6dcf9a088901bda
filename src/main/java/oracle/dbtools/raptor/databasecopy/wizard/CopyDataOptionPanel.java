/*
 * Builds a titled option group whose header check box turns data copying on or off and whose body
 * holds a truncate check box. Callers construct it with a usage value, call getPanel to lay it
 * out, and then read or set both boxes through the getters and setters. An item listener on the
 * header box enables the truncate box only while the header is checked. allowDisable decides
 * whether the user may toggle the header at all, and adds or removes that listener.
 */
package oracle.dbtools.raptor.databasecopy.wizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.bali.ewt.border.TitledPane;
import oracle.ide.util.ResourceUtils;

public class CopyDataOptionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Usage codes passed to the constructor; getPanel uses them to pick the header text key,
	 * COPY_DDL_OPTION for WIZARD and COPY_DDL_OPTION_PREF otherwise.
	 */
	public static int PREFERENCES = 0;
	public static int WIZARD = 1;

	private JPanel m_dataCopyPanel = new JPanel();
	private JCheckBox m_chkbxCopyData = new JCheckBox();
	private JCheckBox m_chkbxTruncData = new JCheckBox();
	private ItemListener m_dataCopyListener;
	/**
	 * Keeps the listener from being attached twice, since both getPanel and allowDisable(true)
	 * call addDataCopyListener.
	 */
	private boolean m_dataCopyListenerAdded = false;
	private int m_usage = WIZARD;

	public CopyDataOptionPanel()
	{
		this(WIZARD);
	}

	public CopyDataOptionPanel(int usage)
	{
		m_usage = usage;
	}

	public JCheckBox getCopyDataComponent()
	{
		return m_chkbxCopyData;
	}

	public void allowDisable(boolean allowdisable)
	{
		// When disabling is allowed the box starts unchecked and the user may toggle it
		m_chkbxCopyData.setSelected(!allowdisable);
		// With allowdisable false the box is checked and disabled and the listener is removed, so
		// the truncate box keeps whatever enabled state it last had.
		m_chkbxCopyData.setEnabled(allowdisable);

		if (allowdisable)
			addDataCopyListener();
		else
			removeDataCopyListener();
	}

	public JPanel getPanel()
	{
		m_dataCopyPanel = new JPanel(new GridBagLayout());

		String ddlChkbxTxt = m_usage == WIZARD ? CopyWizArb.getString("COPY_DDL_OPTION") : CopyWizArb.getString("COPY_DDL_OPTION_PREF");
		ResourceUtils.resButton(m_chkbxCopyData, ddlChkbxTxt);
		ResourceUtils.resButton(m_chkbxCopyData, CopyWizArb.getString("COPY_DATA_OPTION"));
		ResourceUtils.resButton(m_chkbxTruncData, CopyWizArb.getString("TRUNCATE_DATA_COPY"));
		
		// The listener is attached before the final setSelected(true), so if the box was unchecked
		// at that point, checking it fires the listener and enables the truncate box.
		addDataCopyListener();

		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridBagLayout());
		panel1.add(m_chkbxTruncData,
			new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 8, 0, 0), 0, 0));

		JPanel spacerPnl = new JPanel();
		// The spacer in row 4 has both weights at 1 and fills BOTH ways, so it absorbs all extra
		// space and keeps the truncate box at the top left.
		panel1.add(spacerPnl,
			new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.PAGE_END, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		spacerPnl.setBorder(BorderFactory.createEmptyBorder());

		// This TitledPane contains all of the UI details
		JPanel tp_panel = new JPanel(new BorderLayout(0, 0));
		tp_panel.add(panel1, BorderLayout.CENTER);
		tp_panel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 8));
		TitledPane tpDefaultValues = new TitledPane(m_chkbxCopyData, tp_panel);

		m_dataCopyPanel.setLayout(new BorderLayout(0, 0));
		m_dataCopyPanel.add(tpDefaultValues, BorderLayout.CENTER);
		m_chkbxCopyData.setSelected(true);
		return m_dataCopyPanel;
	}

	public boolean getChkbxCopyData()
	{
		return m_chkbxCopyData.isSelected();
	}

	public void setChkbxCopyData(boolean flag)
	{
		m_chkbxCopyData.setSelected(flag);
	}
	
	public boolean getChkbxTruncData() {
		return m_chkbxTruncData.isSelected();
	}
	
	public void setChkbxTruncData(boolean flag) {
		m_chkbxTruncData.setSelected(flag);
	}

	public void removeDataCopyListener()
	{
		if (m_dataCopyListenerAdded)
			m_chkbxCopyData.removeItemListener(m_dataCopyListener);

		m_dataCopyListenerAdded = false;
	}

	void addDataCopyListener()
	{
		if (m_dataCopyListenerAdded == false)
		{
			m_dataCopyListener = new ItemListener()
			{
				public void itemStateChanged(ItemEvent ie)
				{
					enableOptions(m_chkbxCopyData.isSelected());
				}
			};
			m_chkbxCopyData.addItemListener(m_dataCopyListener);
			m_dataCopyListenerAdded = true;
		}
	}

	/**
	 * Only the truncate box follows the header state; the header box itself is left as it is.
	 */
	void enableOptions(boolean enabled)
	{
		m_chkbxTruncData.setEnabled(enabled);
	}
}
