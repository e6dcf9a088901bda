/*
 * Offers a use-discard-file checkbox above a directory chooser for the loader discard directory.
 * onEntry() restores both from the IMPORT_LDR_USE_DISCARD and IMPORT_LDR_DISCARDGEN_DIR
 * preferences. onExit stores the checkbox every time, but the directory only when the chooser has
 * a selected file. Unlike the Ora panels, the default constructor turns checkbox control on, so
 * unchecking the box disables the chooser.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.PreferencesArb;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

@SuppressWarnings("serial")
public class ImportDiscardFilePanel extends JPanel {
	private JCheckBox _importFileCheckBox;
	private URLFileChooser.URLFileChooserPanel _importFilePanel;

	private boolean checkBoxControlled;
	private static final long serialVersionUID = -2739487292165944123L;

	public ImportDiscardFilePanel() {
		this(true);
	}

	public ImportDiscardFilePanel(boolean checkBoxControlled) {
		try {
			this.checkBoxControlled = checkBoxControlled;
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

	public JCheckBox getCheckBox() {
		return _importFileCheckBox;
	}

	public String getSelectedDirectory() {
		// Returns null when nothing has been picked, which onExit uses to keep the previously
		// stored directory.
		if (_importFilePanel.getSelectedFile() != null)
			return _importFilePanel.getSelectedFile().getPath();
		else
			return null;
	}

	void initFilePanel() {

		int row = 0;
		_importFileCheckBox = new JCheckBox();
		_importFileCheckBox.setSelected(true);
		_importFileCheckBox.setText(PreferencesArb.getString("IMPORT_USE_DISCARD"));
		if (checkBoxControlled){
			_importFileCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					
					JCheckBox box = (JCheckBox)evt.getSource();
					// _importFilePanel is assigned later in initFilePanel, but that happens before
					// any click can reach this listener.
					_importFilePanel.setEnabled(box.isSelected());
					
				}
			});
		}
		// Unlike the bad-file chooser, only the selection scope is switched to directories here;
		// setSelectionMode is not called.
		_importFilePanel = URLFileChooser.createURLFileChooserPanel(
				JFileChooser.FILES_ONLY, PreferencesArb.getString("IMPORT_DISCARD_DIR"),
				true, true);
		_importFilePanel.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);

		_importFilePanel
				.setPathContext(this.getClass().getName() + "._discardFileChooser");

		this.add(_importFileCheckBox, new GridBagConstraints(0, row, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 8), 0, 0));

		// ++row puts the chooser on row 1, starting in column 1, so it sits below the checkbox and
		// one column to its right.
		this.add(_importFilePanel, new GridBagConstraints(1, ++row, 2, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

	}

	/**
	 * The stored directory becomes the chooser's current directory, not its selected file. The
	 * chooser's enabled state follows the loaded checkbox value when the checkbox controls it.
	 */
	public void onEntry() {
		DBConfig config = DBConfig.getInstance();

		String directory = config.getString("IMPORT_LDR_DISCARDGEN_DIR");

		_importFilePanel.setCurrentDirectory(new File(directory));

		boolean active = config.getBoolean("IMPORT_LDR_USE_DISCARD");

		_importFileCheckBox.setSelected(active);
		if (checkBoxControlled)
			_importFilePanel.setEnabled(active);
	}

	public void onExit(TraversableContext context) throws TraversalException {
		DBConfig.getInstance(context).putBoolean("IMPORT_LDR_USE_DISCARD", _importFileCheckBox.isSelected());
		String directory = getSelectedDirectory();
		// Skipping a null directory leaves the earlier preference in place instead of clearing it,
		// while the checkbox state above is saved either way.
		if (directory != null)
			DBConfig.getInstance(context).putString("IMPORT_LDR_DISCARDGEN_DIR", directory);
		
	}
}
