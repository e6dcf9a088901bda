/*
 * Builds and drives an import preferences page with two combos, one for the load method used on
 * existing tables and one for new tables. The combos hold method names from ImportDataFormat,
 * while DBConfig stores integer codes. onEntry maps each stored code to a name with
 * getLoadMethodName, and onExit maps the selected names back with getLoadMethodType under the same
 * two keys.
 */
package oracle.dbtools.raptor.config;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class ImportModesPreferences extends DefaultTraversablePanel 
{

	private JComboBox                     _newImportMode;
	private JComboBox                     _existingImportMode;
	/**
	 * Both codes are read in onEntry and used only there to pick the initial selection. onExit
	 * derives fresh codes from the combos instead.
	 */
	private int                           _newImportModeOption;
	private int                           _existingImportModeOption;
	protected ImportDataFormat _dataFormat;


	private static final long serialVersionUID = -2739487292165944123L;

	public ImportModesPreferences() {
		setHelpID("f1_dbworksheetImportparam_html");
		try {
			jbInit();
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(),
					e);
		}
	}

	private void jbInit() throws Exception {
		setLayout(new GridBagLayout());
 		// Rows run 1 to 3. Only their relative order matters to GridBagLayout.
 		int row=1;
	
 		// Each combo is filled with method names, not codes, so every stored code must map to one
 		// of these names to be selected.
 		String[] ids = ImportDataFormat.NEW_METHODS;
		_newImportMode = new JComboBox<String>(ids);
		
		JLabel m = new JLabel(StringUtils.stripMnemonic(PreferencesArb.getString("NEW_IMPORT_MODE")));
		m.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("NEW_IMPORT_MODE")));
		m.setLabelFor(_newImportMode);
		ids = ImportDataFormat.EXISTING_METHODS;
		_existingImportMode = new JComboBox<String>(ids);
		
		JLabel em = new JLabel(StringUtils.stripMnemonic(PreferencesArb.getString("EXISTING_IMPORT_MODE")));
		em.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("EXISTING_IMPORT_MODE")));
		em.setLabelFor(_existingImportMode);
		
		// The existing-table row is placed first, above the new-table row, even though its combo
		// is built second.
		add(em,
				new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(18, 0, 0, 8), 0, 0));

		add(_existingImportMode,
				new GridBagConstraints(1, row, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, 
						new Insets(16, 0, 0, 0), 0, 0));
		
		row++;
		add(m,
				new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(18, 0, 0, 8), 0, 0));

		add(_newImportMode,
				new GridBagConstraints(1, row, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, 
						new Insets(16, 0, 0, 0), 0, 0));
		
		// Insert vertical space
		Component glue = Box.createGlue();
		row++;
		// The glue in the last row absorbs the extra height, keeping both rows at the top.
		add(glue, new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}


	/**
	 * Initialize from the DB Config 
	 *
	 * @param context
	 */
	@Override
	public void onEntry(TraversableContext context) {
		DBConfig dbconfig = DBConfig.getInstance(context);
		_newImportModeOption = dbconfig.getInt("IMPORT_NEW_MODE");
		_existingImportModeOption = dbconfig.getInt("IMPORT_EXISTING_MODE");
		// If a code maps to a name that is not in the list, this non-editable combo keeps its
		// current selection.
		_newImportMode.setSelectedItem(ImportDataFormat.getLoadMethodName(_newImportModeOption));
		_existingImportMode.setSelectedItem(ImportDataFormat.getLoadMethodName(_existingImportModeOption));

	}

	/**
	 * Update the preferences
	 *
	 * @param context
	 * @throws TraversalException
	 */
	@Override
	public void onExit(TraversableContext context) throws TraversalException {
		DBConfig dbconfig = DBConfig.getInstance(context);
		// The selected name is cast back to a String and converted to its code, the reverse of the
		// lookup in onEntry.
		dbconfig.putInt("IMPORT_NEW_MODE", ImportDataFormat.getLoadMethodType((String) _newImportMode.getSelectedItem()));
		dbconfig.putInt("IMPORT_EXISTING_MODE", ImportDataFormat.getLoadMethodType((String) _existingImportMode.getSelectedItem()));

	}


}
