/*
 * Builds a panel with a use-bad-file checkbox and a directory field. The field is a plain text
 * field, or an editable combo box over the directory list when one is given. onEntry fills both
 * from the traversal context's ImportProperties when present, otherwise from DBConfig preferences.
 * onExit writes the checkbox and the field's value back to DBConfig only. When the panel is built
 * as checkbox-controlled, toggling the checkbox enables or disables the field, and the field's
 * value is saved either way.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.PreferencesArb;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

@SuppressWarnings("serial")
public class ImportBadFileOraPanel extends JPanel {
	private JCheckBox _importFileCheckBox;

	private Component m_directoryValue;
	private boolean m_checkBoxControlled;
	private Vector<String> m_dirList;

	private ImportProperties _iProps;
	private static final long serialVersionUID = -2739487292165944123L;

	public ImportBadFileOraPanel() {
		this(false, null);
	}
	
	public ImportBadFileOraPanel(boolean checkBoxControlled) {
		this(checkBoxControlled, null);
	}

	public ImportBadFileOraPanel(boolean checkBoxControlled, Vector<String> dirList) {
		try {
			// Both fields must be set before jbInit, because initFilePanel reads them to decide
			// whether to attach the listener and which field type to build.
			m_checkBoxControlled = checkBoxControlled;
			m_dirList = dirList;
			jbInit();
		} catch (Exception e) {
			// A failure while building is logged with the top stack frame as the message, rather
			// than thrown to the caller.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(), e);
		}
	}

	private void jbInit() throws Exception {

		this.setLayout(new GridBagLayout());
		initFilePanel();
	}

	public JCheckBox getCheckBox() {
		return _importFileCheckBox;
	}

	public boolean isUseFileEnabled() {
		return _importFileCheckBox.isSelected();
	}

	void initFilePanel() {

		int row = 0;
		_importFileCheckBox = new JCheckBox();
		_importFileCheckBox.setSelected(true);
		ResourceUtils.resButton(_importFileCheckBox, 
				PreferencesArb.getString("IMPORT_USE_BAD"));
		if (m_checkBoxControlled){
			_importFileCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					
					JCheckBox box = (JCheckBox)evt.getSource();
					// m_directoryValue exists by the time this runs, since initFilePanel creates
					// it before the panel can receive a click.
					m_directoryValue.setEnabled(box.isSelected());
					
				}
			});
		}

		this.add(_importFileCheckBox, new GridBagConstraints(0, row, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(8, 0, 0, 0), 0, 0));

		this.add(getDirectoryValue(), new GridBagConstraints(2, row, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(6, 8, 6, 0), 0, 0));
	}

	protected Component getDirectoryValue(){
		
		// The field is created once and cached. The type chosen here fixes the casts in setOptions
		// and onExit, which branch on the same m_dirList null test.
		if (m_dirList == null){
			if (m_directoryValue == null){
				m_directoryValue = new JTextField("", 20);
				((JTextField)m_directoryValue).setText("");
			}
				return m_directoryValue;
		} else {
			if (m_directoryValue == null){
				// Editable so that a directory not in the list can be typed, and so that
				// setSelectedItem in setOptions accepts a stored value missing from the list.
				m_directoryValue = new JComboBox(m_dirList);
				((JComboBox)m_directoryValue).setEditable(true);
			}
			return m_directoryValue;
		}
	}
	
	/*
	 *  Loads the options from the global preferences.
	 */
	public void onEntry() {
		DBConfig config = DBConfig.getInstance();
		boolean active = config
				.getBoolean("IMPORT_ORA_USE_BAD_DIR");
		String directory = config
				.getString("IMPORT_ORA_BAD_DIR");

		setOptions(active, directory);
	}

	public void onEntry(TraversableContext context) {
		_iProps = (ImportProperties) context.get("IMPORT_PROPERTIES");
		// Values from the import properties take precedence over preferences, and onExit does not
		// write them back to the properties.
		if (_iProps != null) {
			boolean active = _iProps.getValueBoolean(ImportKeys.USEBADFILE);
			String directory = (String)_iProps.get(ImportKeys.ORABADDIRNAME);
			setOptions(active, directory);
		} else {
			DBConfig config = DBConfig.getInstance(context);
			boolean active = config
					.getBoolean("IMPORT_ORA_USE_BAD_DIR");
			String directory = config
					.getString("IMPORT_ORA_BAD_DIR");
			setOptions(active, directory);
		}
	}

	private void setOptions(boolean active, String directory) {
		if (m_dirList == null){
			((JTextField)m_directoryValue).setText(directory);
		} else {
			((JComboBox)m_directoryValue).setSelectedItem(directory);
		}
		_importFileCheckBox.setSelected(active);
		// Without checkbox control, the field stays enabled whatever the value of active.
		if (m_checkBoxControlled) m_directoryValue.setEnabled(active);
	}

	public void onExit(TraversableContext context) throws TraversalException {
		DBConfig config = DBConfig.getInstance(context);
		config
				.putBoolean(
						"IMPORT_ORA_USE_BAD_DIR",
						_importFileCheckBox.isSelected());
		if (m_dirList == null){
			config
					.putString(
							"IMPORT_ORA_BAD_DIR",
							((JTextField)m_directoryValue).getText());
		} else {
			config
					.putString(
							"IMPORT_ORA_BAD_DIR",
							(String)((JComboBox)m_directoryValue).getSelectedItem());
		}
	}
}
