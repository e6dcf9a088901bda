/*
 * Builds and drives the SQL*Loader import preferences page. It stacks a log file panel and a bad
 * file panel above a group of generated-file settings: encoding, record terminator and output
 * directory. onEntry reads DBConfig and passes the context to each sub-panel, and onExit writes
 * the terminator and directory keys back and hands the context to the same sub-panels, which store
 * their own values. The record terminator combo holds the six fixed labels from
 * _recordTerminators. onEntry may add at most one extra item for a configured terminator that
 * matches none of them, and removes any extra item left from an earlier entry.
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
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.datatools.core.DataToolsResources;
import oracle.dbtools.raptor.data.ui.EncodingsPanel;
import oracle.dbtools.raptor.data.ui.ImportBadFilePanel;
import oracle.dbtools.raptor.data.ui.ImportLogFilePanel;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class ImportModeSqlLoaderPreferences extends DefaultTraversablePanel
{
	private URLFileChooser.URLFileChooserPanel _genFilePanel;
	private ImportBadFilePanel              _importBadFilePanel;
	private ImportLogFilePanel              _importLogFilePanel;
	/**
	 * Choices are display labels, and they are converted to and from config values at entry and
	 * exit.
	 */
	private JComboBox                       _recordTerminator;
	/**
	 * Its length marks where the fixed items end in the combo. Items at that index and beyond are
	 * extras that onEntry adds itself.
	 */
	String[]                                _recordTerminators;
	private EncodingsPanel                  _encodingsPanel;
	
	private static final long serialVersionUID = -2739487292165944123L;

	public ImportModeSqlLoaderPreferences() {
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
 		// The single row counter runs through both this panel and the bp group, so the group's
 		// rows start at 2. GridBagLayout only uses their relative order, so this causes no gap.
 		int row=0;
	
		_importLogFilePanel = new ImportLogFilePanel();
		// The log file panel and the bad file panel each take a full row across three columns and
		// fill horizontally.
		add(_importLogFilePanel,
				new GridBagConstraints(0, row, 3, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, 
						new Insets(18, 0, 0, 8), 0, 0));
			
		_importBadFilePanel = new ImportBadFilePanel();
		row++;
		add(_importBadFilePanel,
				new GridBagConstraints(0, row, 3, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, 
						new Insets(18, 0, 0, 8), 0, 0));
		
		// Array order is the order shown in the combo. Each entry must match a string that
		// BaseDataFormat's config conversions produce or accept.
		_recordTerminators = new String[]
				{DataToolsResources.getString("PLATFORM_DEFAULT"),
						DataToolsResources.getString("ENV_DEFAULT"),
						DataToolsResources.getString("IMPORT_FILE"), 
						DataToolsResources.getString("LF"), 
						DataToolsResources.getString("CRLF"), 
						DataToolsResources.getString("CR")};
		_recordTerminator = new JComboBox<String>(_recordTerminators);
		
		JLabel _recordTerminatorLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("RECORD_TERMINATOR")));
		_recordTerminatorLabel.setDisplayedMnemonic(
				StringUtils.getMnemonicKeyCode(ExportWizArb.getString("RECORD_TERMINATOR")));
		_recordTerminatorLabel.setLabelFor(_recordTerminator);
		
		// file generation
		JPanel     bp = new JPanel();
		bp.setLayout(new GridBagLayout());
		bp.setBorder(new TitledBorder(
				null,
				PreferencesArb.getString("IMPORT_GEN_FILES"),
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				null, null));

		// The panel is given its config key, and it loads and stores that key itself in onEntry
		// and onExit.
		_encodingsPanel = new EncodingsPanel("IMPORT_LDR_GEN_ENCODING");
		
		JLabel encLabel = new JLabel(StringUtils.stripMnemonic(PreferencesArb.getString("IMPORT_GEN_ENCODING")));
		encLabel.setDisplayedMnemonic(
				StringUtils.getMnemonicKeyCode(PreferencesArb.getString("IMPORT_GEN_ENCODING")));
		encLabel.setLabelFor(_encodingsPanel.getEncodingComboBox());
		row++;
		bp.add(encLabel,
				new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0));
		
		bp.add(_encodingsPanel,
				new GridBagConstraints(1, row, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
		
		row++;
		bp.add(_recordTerminatorLabel,
				new GridBagConstraints(0, row, 1  ,1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(18, 0, 0, 8), 0, 0));
		
		bp.add(_recordTerminator,
				new GridBagConstraints(1, row, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, 
						new Insets(16, 0, 0, 0), 0, 0));
		
		String genDir = StringUtils.stripMnemonic(PreferencesArb.getString("IMPORT_GEN_DIR"));
		JLabel genLabel = new JLabel(genDir);
		genLabel.setDisplayedMnemonic(
				StringUtils.getMnemonicKeyCode(PreferencesArb.getString("IMPORT_GEN_DIR")));
		_genFilePanel = URLFileChooser.createURLFileChooserPanel(0,
				genDir, 
				false, false);
		_genFilePanel.setSelectionScope(1);
		// The chooser's path context key is this class's name plus "._genFileChooser".
		_genFilePanel.setPathContext(getClass().getName()+"._genFileChooser");

		genLabel.setLabelFor(_genFilePanel);
		
		row++;
		bp.add(genLabel,
				new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, 
						new Insets(18, 0, 6, 8), 0, 0));
		bp.add(_genFilePanel,
				new GridBagConstraints(1, row, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, 
						new Insets(16, 0, 6, 0), 0, 0));

		row++;
		// The group is placed in the outer grid after all of its inner rows are laid out, spanning
		// two columns and filling horizontally.
		add(bp,
				new GridBagConstraints(0, row, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, 
						new Insets(16, 0, 0, 0), 0, 0));

		// Insert vertical space
		Component glue = Box.createGlue();
		row++;
		// The glue takes all extra weight in the last row, so the sections stay packed at the top.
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
		// Turns the stored IMPORT_LDR_GEN_TERM value into the display string that is compared
		// against the fixed labels.
		String s_rt = BaseDataFormat.getRecordTerminatorFromConfigValue(dbconfig.getString("IMPORT_LDR_GEN_TERM"));
		// add the configured terminator to the list if it is not one of the predefined ones
		boolean found = false;
		// A null s_rt skips the loop, so found stays false.
		for (int i = 0; (s_rt != null) && (i < _recordTerminators.length); i++)
		{
			if (_recordTerminators[i].equals(s_rt))
			{
				found = true;
				break;
			}
		}

		// Extra items from an earlier onEntry are removed first, so re-entering the page never
		// piles up custom terminators. For example, with six fixed items and one extra, the item
		// at index 6 is removed.
		while (_recordTerminator.getItemCount() > _recordTerminators.length)
		{
			_recordTerminator.removeItemAt(_recordTerminators.length);
		}

		if (found == false)
		{
			// The value that matches none of the labels becomes the single extra item after the
			// six fixed ones.
			_recordTerminator.addItem(s_rt);
		}

		// The item is selected after it is added, so an unknown terminator is still shown as the
		// current choice.
		_recordTerminator.setSelectedItem(s_rt);

		_encodingsPanel.onEntry(context);
		_genFilePanel.setText(dbconfig.getString("IMPORT_LDR_GEN_DIR"));
		_importLogFilePanel.onEntry(context);
		_importBadFilePanel.onEntry(context);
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
		// This is the reverse of the conversion in onEntry: the selected label, or the extra item,
		// is turned back into the stored config form.
		dbconfig.putString("IMPORT_LDR_GEN_TERM", BaseDataFormat.getRecordTerminatorForConfigValue((String)_recordTerminator.getSelectedItem()));
		_encodingsPanel.onExit(context);
		// The directory is saved exactly as the text field holds it.
		dbconfig.putString("IMPORT_LDR_GEN_DIR", _genFilePanel.getText());
		_importLogFilePanel.onExit(context);
		_importBadFilePanel.onExit(context);
	}




}
