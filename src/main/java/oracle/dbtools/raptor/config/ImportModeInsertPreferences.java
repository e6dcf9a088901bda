/*
 * Builds and drives the insert-mode import preferences page, which holds a batch size, a directory
 * for generated files with a checkbox to use the temporary directory instead, and a SQL generation
 * checkbox. onEntry fills the widgets from DBConfig through init and then hands the context to the
 * batch size panel, and onExit writes the same keys back. The temp-directory checkbox listener
 * reads _importDir and _tempDir, which only init fills, so the directory switch has real paths
 * only after the first onEntry.
 */
package oracle.dbtools.raptor.config;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.data.writers.ImportWriteStream;
import oracle.dbtools.raptor.controls.ImportFilePanel;
import oracle.dbtools.raptor.data.ui.BatchSizePanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class ImportModeInsertPreferences extends DefaultTraversablePanel
{

	/**
	 * Its state is loaded from and saved to the IMPORT_SQLGEN_CASE_SENSITIVITY key.
	 */
	private JCheckBox _sqlGen;

	private BatchSizePanel _batchSizePanel;
	private ImportFilePanel _genFilePanel;
	/**
	 * Toggling it rewrites the directory field with either _tempDir or _importDir, so any path the
	 * user typed is replaced.
	 */
	private JCheckBox _genTemp; 
	private static final long serialVersionUID = -2739487292165944123L;
	/**
	 * Stored IMPORT_INS_GEN_DIR value, or a fallback chosen in init when that value is null or
	 * empty.
	 */
	private String _defaultDir;
	/**
	 * Value of the IMPORTDIR key. It also serves as the fallback temp directory when looking up
	 * the temp directory throws.
	 */
	private String _importDir;
	private String _tempDir;

	public ImportModeInsertPreferences() {
		setHelpID("f1_dbworksheetImportparam_html");
		try {
			jbInit();
		} catch (Exception exc) {
			// A failure in jbInit is only logged, with the top stack frame as the message, so the
			// page can show up half built.
			Logger.getLogger(getClass().getName()).log(Level.WARNING,
					exc.getStackTrace()[0].toString(),
					exc);
		}
	}

	private void jbInit() throws Exception {
		setLayout(new GridBagLayout());
		// Row starts at 1 and is incremented before each use, so the rows used are 2 to 5.
		// GridBagLayout only keeps their relative order, so the gap at the top has no effect.
		int row = 1;

		
		_batchSizePanel = new BatchSizePanel();
		JLabel label = _batchSizePanel.getBatchSizeLabel();
		row++;
		// The batch size label goes in column 0 and its spinner in column 1 of the same row.
		add(label,
				new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0));

		add(_batchSizePanel.getBatchSizeSpinBox(),
				new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
		
	
		// file generation
		JPanel bp = new JPanel();
		bp.setLayout(new GridBagLayout());
		bp.setBorder(new TitledBorder(null,
				PreferencesArb.getString("IMPORT_GEN_FILES"),
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				null, null));

		JLabel genDir = new JLabel(StringUtils.stripMnemonic(PreferencesArb
				.getString("IMPORT_GEN_DIR")));
		genDir.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb
				.getString("IMPORT_GEN_DIR")));
		_genFilePanel = new ImportFilePanel(this,false);
		// Only directories can be chosen, because generated files are written into this folder.
		_genFilePanel.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		genDir.setLabelFor(_genFilePanel);
		bp.add(genDir,
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(8, 0, 6, 8), 0, 0));
		bp.add(_genFilePanel,
				new GridBagConstraints(1, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(6, 0, 6, 6), 0, 0));

		_genTemp = new JCheckBox(PreferencesArb
				.getString("IMPORT_TEMP"));
		ResourceUtils.resButton(_genTemp, PreferencesArb
				.getString("IMPORT_TEMP"));
		_genTemp.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// For example, with _tempDir set to a temp path and _importDir set to the import
				// folder, checking the box shows the temp path and unchecking it shows the import
				// folder again.
				if (_genTemp.isSelected())
				{
					_genFilePanel.setDefaultDir(_tempDir);
					_genFilePanel.setFileName(_tempDir);
				}
				else
				{
					_genFilePanel.setDefaultDir(_importDir);
					_genFilePanel.setFileName(_importDir);
				}
			}
		});
		bp.add(_genTemp,
				new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		// The group spans both columns and fills horizontally, so the directory field stretches
		// with the page width.
		add(bp,
				new GridBagConstraints(0, row, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, 
						new Insets(16, 0, 0, 0), 0, 0));

		// Sql gen
		JPanel sqlGenPanel = new JPanel();
		sqlGenPanel.setLayout(new GridBagLayout());
		sqlGenPanel.setBorder(new TitledBorder(null, oracle.dbtools.raptor.Messages.getString("ImportPreferences.1"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		row++;
		add(sqlGenPanel,
				new GridBagConstraints(0, row, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, 
						new Insets(16, 0, 0, 0), 0, 0));
		_sqlGen = new JCheckBox(oracle.dbtools.raptor.Messages.getString("ImportPreferences.2"));
		ResourceUtils.resButton(_sqlGen, oracle.dbtools.raptor.Messages.getString("ImportPreferences.2"));
		sqlGenPanel.add(_sqlGen,
				new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		sqlGenPanel.add(Box.createVerticalGlue(),
				new GridBagConstraints(0, 0, 3, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	
		
		// Insert vertical space
		Component glue = Box.createGlue();
		row++;
		// The glue in the last row takes all extra weight (1, 1), which pushes every row above it
		// to the top of the page.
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
		// init loads this page's own fields, and the batch size panel then reads its own value
		// from the same context.
		init(context);
		_batchSizePanel.onEntry(context);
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
		// Whatever text the field holds at exit is saved, whether it came from typing, browsing or
		// the temp checkbox.
		dbconfig.putString("IMPORT_INS_GEN_DIR", _genFilePanel.getFileName());
		dbconfig.putBoolean("IMPORT_INS_GEN_TEMP", _genTemp.isSelected());		
		dbconfig.putBoolean("IMPORT_SQLGEN_CASE_SENSITIVITY", _sqlGen.isSelected());	
		_batchSizePanel.onExit(context);
	}


	/**
	 * Initialize from the DB Config 
	 *
	 * @param context
	 */
	private void init(TraversableContext context) {
		DBConfig dbconfig = DBConfig.getInstance(context);
		_defaultDir = dbconfig.getString("IMPORT_INS_GEN_DIR");
		_genTemp.setSelected(dbconfig.getBoolean("IMPORT_INS_GEN_TEMP"));
		_importDir = dbconfig.getString("IMPORTDIR");
		// The field is reset first so a value left from an earlier entry never survives. If
		// getTempDir throws, the catch below falls back to _importDir.
		_tempDir = "";
		try
		{
			_tempDir = oracle.dbtools.raptor.data.writers.ImportWriteStream.getTempDir();
		} catch (Exception e)
		{
			_tempDir = _importDir;
		}
		// For example, if IMPORT_INS_GEN_DIR is empty and IMPORT_INS_GEN_TEMP is true, the field
		// shows the temp directory. If that flag is false, it shows IMPORTDIR.
		if(_defaultDir == null || _defaultDir.length() == 0) {
			_defaultDir = _importDir;
			if(_genTemp.isSelected()) {
				_defaultDir = _tempDir;
			}
		}
		_genFilePanel.setDefaultDir(_defaultDir);			
		// Setting the default directory and the visible file name together keeps the chooser's
		// starting folder matched to the text shown.
		_genFilePanel.setFileName(_defaultDir);
		_sqlGen.setSelected(dbconfig.getBoolean("IMPORT_SQLGEN_CASE_SENSITIVITY"));
	}

}
