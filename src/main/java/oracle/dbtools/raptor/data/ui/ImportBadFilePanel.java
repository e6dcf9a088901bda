/*
 * Shows a single directory chooser for the loader bad-file directory, with no checkbox.
 * onEntry(context) takes the directory from the context's ImportProperties when they hold one,
 * otherwise from the IMPORT_LDR_BAD_DIR preference. onEntry() reads only the preference, and
 * onExit stores the chooser's text under that same preference.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.PreferencesArb;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

@SuppressWarnings("serial")
public class ImportBadFilePanel extends JPanel {
	JLabel _importFileLabel;
	private URLFileChooser.URLFileChooserPanel _importFilePanel;

	private ImportProperties _iProps;
	private static final long serialVersionUID = -2739487292165944123L;

	public ImportBadFilePanel() {
		try {
			jbInit();
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(), e);
		}
	}

	private void jbInit() throws Exception {

		this.setLayout(new GridBagLayout());
		initFilePanel();
	}

	public String getSelectedDirectory() {
		return _importFilePanel.getText();
	}

	void initFilePanel() {

		int row = 0;
		// Created with FILES_ONLY, then switched to directories only for both selection mode and
		// selection scope.
		_importFilePanel = URLFileChooser.createURLFileChooserPanel(
				JFileChooser.FILES_ONLY, PreferencesArb.getString("IMPORT_BAD_DIR"),true, true);
		_importFilePanel.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		_importFilePanel.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);
		_importFilePanel
				.setPathContext(this.getClass().getName() + "._badFileChooser");

		// ++row places the chooser in grid row 1, leaving row 0 empty.
		this.add(_importFilePanel, new GridBagConstraints(0, ++row, 2, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	/*
	 * Loads the directory from the global preferences.
	 */
	public void onEntry() {
		DBConfig config = DBConfig.getInstance();

		String directory = config.getString("IMPORT_LDR_BAD_DIR");

		setOptions(directory);
	}

	public void onEntry(TraversableContext context) {
		_iProps = (ImportProperties) context.get("IMPORT_PROPERTIES");
		if (_iProps != null) {
			String directory = (String) _iProps.get(ImportKeys.BADDIRNAME);
			// When the properties object has no BADDIRNAME, the preference is used instead, read
			// here through DBConfig.getInstance() without the context.
			if (directory != null) {
				setOptions(directory);
			} else {
				directory = (DBConfig.getInstance().getString("IMPORT_LDR_BAD_DIR"));
				setOptions(directory);
			}
		} else {
			String directory = (DBConfig.getInstance(context)
					.getString("IMPORT_LDR_BAD_DIR"));
			setOptions(directory);
		}
	}

	private void setOptions(String directory) {
		_importFilePanel.setText(directory);
	}

	public void onExit(TraversableContext context) throws TraversalException {
		// Only the preference is updated; the ImportProperties read in onEntry stay as they were.
		DBConfig.getInstance(context).putString("IMPORT_LDR_BAD_DIR",
				_importFilePanel.getText());
	}
}
