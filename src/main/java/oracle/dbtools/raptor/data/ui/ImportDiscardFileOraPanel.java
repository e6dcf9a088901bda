/*
 * Pairs a use-discard-file checkbox with a discard directory field. The field is built as a text
 * field, or as an editable combo box over the directory list when one is given. onEntry loads both
 * from the context's ImportProperties (USEDISCARDFILE, ORADISCARDDIRNAME) when present, otherwise
 * from the IMPORT_ORA_USE_DISCARD and IMPORT_ORA_DISCARD_DIR preferences. onExit saves both back
 * to those preferences. Only a checkbox-controlled panel lets the checkbox enable and disable the
 * field.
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
public class ImportDiscardFileOraPanel extends JPanel {
	private JCheckBox _importFileCheckBox;

	private Component m_directoryValue;
	private boolean m_checkBoxControlled;
	private Vector<String> m_dirList;

	private ImportProperties _iProps;
	private static final long serialVersionUID = -2739487292165944123L;

	public ImportDiscardFileOraPanel() {
		// The no-argument and one-argument forms pass no directory list, so they get a text field,
		// and here checkbox control defaults to off.
		this(false, null);
	}
	
	public ImportDiscardFileOraPanel(boolean checkBoxControlled) {
		this(checkBoxControlled, null);
	}

	public ImportDiscardFileOraPanel(boolean checkBoxControlled, Vector<String> dirList) {
		try {
			// Assigned before jbInit, because building the field and attaching the listener both
			// read these values.
			m_checkBoxControlled = checkBoxControlled;
			m_dirList = dirList;
			jbInit();
		} catch (Exception e) {
			// Any exception while building is logged with its first stack frame as the message,
			// and the constructor then returns normally.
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
		// Starts checked; onEntry later overwrites this with the loaded value.
		_importFileCheckBox.setSelected(true);
		ResourceUtils.resButton(_importFileCheckBox, 
				PreferencesArb.getString("IMPORT_USE_DISCARD"));
		if (m_checkBoxControlled){
			_importFileCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					
					JCheckBox box = (JCheckBox)evt.getSource();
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
		
		// Builds the field once, and every later call returns the same component. Its concrete
		// type must match the m_dirList test in setOptions and onExit.
		if (m_dirList == null){
			if (m_directoryValue == null){
				m_directoryValue = new JTextField("", 20);
				((JTextField)m_directoryValue).setText("");
			}
				return m_directoryValue;
		} else {
			if (m_directoryValue == null){
				// Made editable right after creation so that a path outside the list can be
				// entered, and so that setSelectedItem accepts a stored directory not in the list.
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
				.getBoolean("IMPORT_ORA_USE_DISCARD");
		String directory = config
				.getString("IMPORT_ORA_DISCARD_DIR");

		setOptions(active, directory);
	}

    public void onEntry(TraversableContext context) {
		_iProps = (ImportProperties) context.get("IMPORT_PROPERTIES");
		// Import properties take precedence; preferences are read only when the context holds
		// none.
		if (_iProps != null) {
			boolean active = _iProps.getValueBoolean(ImportKeys.USEDISCARDFILE);
			String directory = (String)_iProps.get(ImportKeys.ORADISCARDDIRNAME);
			setOptions(active, directory);
		} else {
			DBConfig config = DBConfig.getInstance(context);
			boolean active = config
					.getBoolean("IMPORT_ORA_USE_DISCARD");
			String directory = config
					.getString("IMPORT_ORA_DISCARD_DIR");
			setOptions(active, directory);
		}
	}

	private void setOptions(boolean active, String directory) {
		if (m_dirList == null){
			((JTextField) m_directoryValue).setText(directory);
		} else {
			((JComboBox)m_directoryValue).setSelectedItem(directory);
		}
		_importFileCheckBox.setSelected(active);
		// With checkbox control, loading an unchecked value also disables the field, matching what
		// the listener does on a click.
		if (m_checkBoxControlled) m_directoryValue.setEnabled(active);
	}

    public void onExit(TraversableContext context) throws TraversalException {
		DBConfig config = DBConfig.getInstance(context);
		config
				.putBoolean(
						"IMPORT_ORA_USE_DISCARD",
						_importFileCheckBox.isSelected());
		// The directory is saved regardless of the checkbox, so a value entered while the field is
		// disabled is still kept.
		if (m_dirList == null){
			config
					.putString(
							"IMPORT_ORA_DISCARD_DIR",
							((JTextField)m_directoryValue).getText());
		} else {
			config
					.putString(
							"IMPORT_ORA_DISCARD_DIR",
							(String)((JComboBox)m_directoryValue).getSelectedItem());
		}
	}
}
