/*
 * Final step of the data import wizard: it shows a summary of the collected import properties and
 * offers a button that saves them as a .sdimp configuration file. When the wizard moves forward
 * out of the page, it prepares and runs the import. onEntry reads the shared ImportProperties from
 * the traversal context and builds the page. onExit may first clean up a test import;
 * initGenProperties then copies the user's column choices into the target table and opens an
 * output stream named by createPrintStream. ImportGenLauncherSD starts only outside cart mode and
 * only when that stream was created, while saveConfig writes the properties through ImportXMLUtil
 * and, in cart mode, records the saved file's URL back into them.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.importer.IImportTester;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.core.ImportXMLUtil;
import oracle.dbtools.raptor.data.writers.ImportGenHelper;
import oracle.dbtools.raptor.data.writers.ImportWriteStream;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.importer.ImportGenLauncherSD;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * DataSummaryPage.
 */
public class DataSummaryPage extends DefaultTraversablePanel {
	protected final String ENCODING = "UTF-8";
	private JPanel savePanel;
	private JButton _saveButton;
	private URLFileChooser _configChooser;
	/**
	 * Limits the save chooser to files with the sdimp extension.
	 */
	private final FileNameExtensionFilter _configFilter = new FileNameExtensionFilter(
			DataImportArb.getString("CONFIG_FILE_TYPE"), "sdimp");
	private static final long serialVersionUID = -4806824652842858395L;

	private TraversableContext m_ctx;
	private DataSummaryPanel _summaryPanel = new DataSummaryPanel();
	/**
	 * Set by onEntry; every other method reads the import state through this map, so none of them
	 * may run before the page is entered.
	 */
	private ImportProperties _iProps;
	/**
	 * In cart mode onExit skips the immediate import run, and saveConfig records the saved file's
	 * URL.
	 */
	private boolean _isCart = false;

	public DataSummaryPage() {
	}

	/**
	 * Handles entering the panel
	 * 
	 * @param context
	 */
	@Override
	public void onEntry(TraversableContext context) {
		m_ctx = context;
		_iProps = (ImportProperties) m_ctx.get("IMPORT_PROPERTIES");
		// The field separator is read again from the IDE preferences on every entry, replacing any
		// earlier value.
		_iProps.put(ImportKeys.FIELDSEPARATOR, DBConfig.getInstance(Preferences.getPreferences()).getString("IMPORT_DELIMITER"));
		_isCart = _iProps.getValueBoolean(ImportKeys.IS_CART);
		// The summary panel is refreshed before build() places it, so it shows the current
		// properties.
		_summaryPanel.onEntry(m_ctx);
		build();

		// The save button is hidden only in cart mode when an initial configuration URL is already
		// set, and saveConfig sets that URL after a save in cart mode.
		getSaveButton().setVisible(!_isCart || _iProps.get(ImportKeys.INITIAL_CONFIG_URL) == null);
		context.getWizardCallbacks().wizardEnableButtons(true, false, true);
	}

	/*
	 * Commit the import if finish is clicked
	 */
	@Override
	public void onExit(TraversableContext context) throws TraversalException {

		// Only direction 1 does any work; any other direction leaves the properties untouched.
		if (context.getDirection() == 1) {
			if (_iProps.getValueBoolean(ImportKeys.IS_CLEANUP_TEST_NEEDED)) {
				// The flag and the tester are cleared before cleanup is attempted, so cleanup runs
				// at most once even if it throws.
				_iProps.put(ImportKeys.IS_CLEANUP_TEST_NEEDED, false);
				IImportTester importTester = (IImportTester) _iProps.get(ImportKeys.IMPORT_TESTER);
				_iProps.put(ImportKeys.IMPORT_TESTER, null);
				Connection connection = null;
				boolean locked = false;
				if (importTester != null) {
					try {
						connection = Connections.getInstance().getConnection(
								(String) _iProps.get(ImportKeys.CONNECTION_NAME));
						// Cleanup and unlock run only if the lock is obtained.
						locked = Connections.getInstance().lock(connection);
						if (locked) {
							importTester.cleanUpTest();
						}
					} catch (Exception e) {
						ExceptionHandler.handleException(e);
					} finally {
						// Unlocks only what this method locked; if the lock was not obtained,
						// cleanup is skipped and not retried.
						if (locked) {
							Connections.getInstance().unlock(connection);
						}
					}
				}
			}
			// Must run before the check below, because it stores the write stream, or null when
			// preparation fails.
			initGenProperties();

			if (!_isCart && _iProps.get(ImportKeys.IMPORT_WRITE_STREAM) != null) {
				ImportGenLauncherSD ig = new ImportGenLauncherSD();
				ig.start(_iProps);
				ig.process();
			}
		}
	}

	/**
	 * Merges SELECTED_COLUMNS by name into the columns of the stored GenericTable, then creates
	 * the output stream and sets the remaining run options. Source name and source id are always
	 * copied; type, precision, scale, format, nullability and comment are copied only when the
	 * target table is new. Any exception clears IMPORT_WRITE_STREAM and is logged as a warning,
	 * which makes onExit skip the launch.
	 */
	private void initGenProperties() {
		try {
			GenericTable gtable = (GenericTable) _iProps.get(ImportKeys.TABLE);
			// need to update columns
			for (Column col : (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS)) {
				Column column = gtable.getTable().getColumnByName(col.getName());
				column.setSourceColumnName(col.getSourceColumnName());
				column.setSourceColID(col.getSourceColID());
				if (!_iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE)) {
					column.setType(col.getType());
					column.setPrecision(col.getPrecision());
					column.setScale(col.getScale());
					column.setFormat(col.getFormat());
					column.setNullable(col.isNullable());
					column.setComment(col.getComment());
				}
				column = null;
			}
			_iProps.put(ImportKeys.TABLE, gtable);
			ImportWriteStream ips = createPrintStream(_iProps);
			_iProps.put(ImportKeys.URL_FOR_AUTO_OPEN, ips.getURL());
			_iProps.put(ImportKeys.IMPORT_WRITE_STREAM, ips);
			// Imports started from this page run unbatched with an error limit of 0.
			_iProps.put(ImportKeys.IS_BATCH, Boolean.FALSE);
			_iProps.put(ImportKeys.ERROR_LIMIT, 0);
		} catch (Exception e) {
			_iProps.put(ImportKeys.IMPORT_WRITE_STREAM, null);
			Logger.getLogger(DataSummaryPage.class.getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(), e);
		}
	}

	/**
	 * Builds the output stream name from the source: the object storage path with a .log
	 * extension, or the load file name with a .sql extension. The directory part is dropped and
	 * every dot becomes a dash, so "/data/sales.q1.csv" gives the prefix "sales-q1-csv", and the
	 * stream name is the IMPORT_TOOL text, a dash, and that prefix.
	 */
	public static ImportWriteStream createPrintStream(ImportProperties iprop) throws IOException,
			UnsupportedEncodingException {
		// The encoding comes from the IDE environment options, not from any chooser.
		String enc = Ide.getEnvironOptions().getEncoding();
		LoadFile lf = (LoadFile) iprop.get(ImportKeys.LOAD_FILE);
		int index = -1;
		// now using the source document to build name
		String s = null;
		String ext = null;
		if (iprop.getValueBoolean(ImportKeys.IS_SOURCE_OSS)) {
			s = (String) iprop.get(ImportKeys.OSS_PATH);
			index = s.lastIndexOf("/");
			ext = ".log";
		} else {
			s = lf.getName();
			index = s.lastIndexOf(File.separator);
			ext = ".sql";
		}
		// Any name containing a separator loses its directory part.
		if (index >= 0) {
			s = s.substring(index + 1);
		}
		s = s.replace(".", "-");
		String prefix = s;
		String dir = null;
		int method = iprop.getValueInteger(ImportKeys.LOAD_METHOD);
		// A directory is chosen only for load methods 0 and 1; for any other method dir stays null
		// when passed to ImportWriteStream.
		if (method == 0 || method == 1) {
			DBConfig db = DBConfig.getInstance();
			dir = db.getString("IMPORT_INS_GEN_DIR");
			boolean isTemp = db.getBoolean("IMPORT_INS_GEN_TEMP");
			// An empty generator directory falls back to IMPORTDIR, or to the stream's temp
			// directory when IMPORT_INS_GEN_TEMP is set; if getTempDir throws, the IMPORTDIR value
			// is kept.
			if (dir == null || dir.length() == 0) {
				dir = db.getString("IMPORTDIR");
				if (isTemp) {
					try {
						dir = ImportWriteStream.getTempDir();
					} catch (Exception e) {
					}
				}
			}

		}

		return new ImportWriteStream(ImportResources.getString("IMPORT_TOOL") + "-" + prefix, enc,
				dir, ext);
	}

	/**
	 * build panel
	 */
	public void build() {
		JLabel saveLab = new JLabel(DataImportArb.getString("SAVE_CONFIG"));
		this.setLayout(new BorderLayout());
		// This local panel, not the savePanel field, holds the button, which is right-aligned
		// above the summary.
		JPanel savePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		savePanel.add(getSaveButton(), BorderLayout.SOUTH);
		// removeAll comes before the adds, so repeated onEntry calls replace the children instead
		// of stacking them.
		this.removeAll();
		this.add(savePanel, BorderLayout.NORTH);
		this.add(_summaryPanel, BorderLayout.CENTER);
	}

	/**
	 * Builds a scrolling grid that selects every row of the staging table, as qualified by
	 * ImportGenHelper.addUser, over the import connection. Open failures go to ExceptionHandler,
	 * and the grid is still returned.
	 */
	private Component getXTableComponent() {
		JPanel addTablePanel = new JPanel(new BorderLayout());
		addTablePanel.setBorder(BorderFactory.createTitledBorder(DataImportArb.getString("XTABLE_TITLE")));
		final ResultSetTable addTablePanelResulTable = new ResultSetTable();
		addTablePanel.add(addTablePanelResulTable, BorderLayout.CENTER);
		int method = _iProps.getValueInteger(ImportKeys.LOAD_METHOD).intValue();
		String schemaName = (method == 3) ? ImportGenHelper.addUser(_iProps,
				(String) _iProps.get(ImportKeys.STAGING_TABLE_NAME)) : ImportGenHelper.addUser(_iProps,
				(String) _iProps.get(ImportKeys.STAGING_TABLE_NAME));
		addTablePanelResulTable.setQuery((String) _iProps.get(ImportKeys.CONNECTION_NAME),
				"select * from " + schemaName, null, null);
		JScrollPane scrollPane = new JScrollPane(addTablePanelResulTable);
		// The grid's own row and column headers are installed on the scroll pane, so they stay in
		// place while the body scrolls.
		Component rowHeader = addTablePanelResulTable.getRowHeader();
		scrollPane.setRowHeaderView(rowHeader);
		scrollPane.setColumnHeaderView(addTablePanelResulTable.getTableHeader());
		try {
			addTablePanelResulTable.open(false);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		return scrollPane;
	}

	/**
	 * get the ddl
	 * 
	 * @return readonly text component with ddl
	 */
	private Component getDDLComponent() {
		JPanel ddlPanel = new JPanel(new BorderLayout());
		// false turns off both line and word wrapping, because createTextPane uses the flag for
		// both.
		final JTextComponent ddlTextPane = createTextPane(false);
		DBObject dBObject = ((DBObject) _iProps.get(ImportKeys.DBOBJECT));
		String objectName = (String) _iProps.get(ImportKeys.STAGING_TABLE_NAME);
		// This is the navigator URL for tables in the DBObject's schema; the staging table name is
		// appended next to address that one table.
		URL treeUrl = DBURLFormatHelper.getURL("sqldev.nav", (String) _iProps.get(ImportKeys.CONNECTION_NAME), null,
				dBObject.getSchemaName(), "TABLE");
		URL url = DBURLFormatHelper.getURL(treeUrl, objectName);
		ExtractListModel model = new ExtractListModel();
		DDLTypes dDLTypes = new DDLTypes();
		// Dependent table DDL is neither extracted nor shown, so only the table's own DDL appears.
		dDLTypes.setTableDeps(false);
		dDLTypes.setShowTableDeps(false);
		model.setDDLTypes(dDLTypes);
		model.setDDLFormat(new DDLFormat());
		ExtractObject eo = new ExtractObject(url, model);
		ddlTextPane.setText(eo.getDDL(1));
		eo.setListModel(model);
		// Caret at 0 so the pane opens at the start of the DDL.
		ddlTextPane.setCaretPosition(0);
		ddlPanel.add(ddlTextPane, BorderLayout.CENTER);
		return ddlPanel;
	}

	/**
	 * create a read-only JTextArea
	 * 
	 * @param plain
	 *            whether lines are wrapped at word boundaries
	 * @return JTextComponent
	 */
	private JTextComponent createTextPane(boolean plain) {
		JTextArea textpane;
		textpane = new JTextArea();
		textpane.setLineWrap(plain);
		textpane.setWrapStyleWord(plain);
		textpane.setEditable(false);
		return textpane;
	}

	public static void main(String[] args) {
		JDialog jd = new JDialog();
		DataSummaryPage panel = new DataSummaryPage();
		jd.add(panel);
		jd.pack();
		jd.setLocationRelativeTo(null);
		jd.setVisible(Boolean.TRUE);
	}

	/**
	 * Created on the first call and reused afterwards, so the same button survives each rebuild by
	 * build().
	 */
	protected JButton getSaveButton() {
		if (_saveButton == null) {
			_saveButton = new JButton(DataImportArb.getString("CONFIG_SAVE_STATE"));
			// gear icon
			_saveButton.setIcon(RaptorImagesArb.getIcon("GEAR"));
			_saveButton.setToolTipText(DataImportArb.getString("SAVE_CONFIG_TIP"));
			_saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveConfig();
				}
			});
		}
		return _saveButton;
	}

	/**
	 * Asks for a target file and writes the current import properties to it in the encoding picked
	 * in the chooser. A new chooser is created on every call and preselects CONFIG_URL when it is
	 * set.
	 */
	public void saveConfig() {

		String summary = DataImportArb.getString("SAVE_CONFIG_DIALOG_TITLE");
		JPanel panel = new JPanel(new GridBagLayout());
		String HELP_SAVE_SUMMARY = "f1_saveimportconfig_html";
		HelpSystem.getHelpSystem().registerTopic(panel, HELP_SAVE_SUMMARY);

		_configChooser = new URLFileChooser();
		_configChooser.showEncodings(true);
		_configChooser.setSelectedURL(null);
		_configChooser.setPathContext(DataPreviewPage.CONFIG_PATH_CONTEXT);
		/*
		 * see if we already have a config name set
		 */
		URL configUrl = (URL) _iProps.get(ImportKeys.CONFIG_URL);

		if (configUrl != null) {
			_configChooser.setSelectedURL(configUrl);
		} else {
			if (!_iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS)) {
				/*
				 * otherwise open the chooser on the data file location, but set
				 * the filename to match
				 */

				LoadFile lFile = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
				File impFile = new File(lFile.getName());
				File parent = impFile.getParentFile();
				// If the load file is /home/u/orders.csv and its short name is orders, the
				// suggestion is /home/u/orders.sdimp.
				File sugg = new File(parent.getPath() + File.separator + lFile.getShortName() + ".sdimp");
				/*
				 * default config name is <data-file-name>.sdimp
				 */
				try {
					_configChooser.setSelectedFile(sugg);
				} catch (Exception e) {
					// A rejected suggestion is only logged; the dialog still opens.
					Logger.getLogger(DataSummaryPage.class.getName()).log(Level.WARNING, e.getMessage());
				}

			}
		}
		_configChooser.clearChooseableURLFilters();
		_configChooser.setFileFilter(_configFilter);
		int status = _configChooser.showSaveDialog(this, summary);

		if (status == javax.swing.JFileChooser.APPROVE_OPTION) {
			File configFile = _configChooser.getSelectedFile();
			TargetFormat fileSaveAs = new TargetFormat(1, 0);

			fileSaveAs.setSaveAsType(TargetFormat.SINGLE_FILE);
			String path = null;
			if (configFile != null) {
				path = configFile.getPath();
				// Only a dot in the file name counts as an extension. "/home/u/cfg"
				// becomes "/home/u/cfg.sdimp", and so does "/my.dir/cfg".
				if (configFile.getName().contains(".")) {
				} else {
					path = path + ".sdimp";
					configFile = new File(path);
				}
			}
			fileSaveAs.setSaveAs(path);
			// Result 1 shows the validation message as an error, 0 saves, and any other result
			// ends without saving.
			int ok = fileSaveAs.validateSaveAs(this);
			if (ok == 1) {
				MessageDialog.error(Ide.getMainWindow(), fileSaveAs.getValidationMessage(),
						ImportResources.getString("OPEN_CONFIG_ERROR_TITLE"), "IMPORT_FILE_ERROR");
			} else {
				if (ok == 0) {
					// configFile already has .sdimp appended when it was needed, so the file
					// written is the one that was validated.
					new ImportXMLUtil().saveConfigOptions(configFile, _iProps, _configChooser.getEncoding());

					/*
					 * if we are in cart mode we will now have a url that we may
					 * or may not save for the cart list
					 */
					if (_isCart) {
						// if from cart then keep
						URL sURL = null;
						// Recording the saved location makes the next onEntry hide the save
						// button. IS_CONFIGFILE is true only when a URL was obtained, and a
						// conversion failure stores a null URL.
						try {
							sURL = configFile.toURI().toURL();
							if (sURL == null) {
								_iProps.put(ImportKeys.IS_CONFIGFILE, false);
							} else {// we have config so don't ask to save
								_iProps.put(ImportKeys.IS_CONFIGFILE, true);
							}
						} catch (Exception e) {
							Logger.getLogger(DataSummaryPage.class.getName()).log(Level.WARNING,
									e.getMessage());
							_iProps.put(ImportKeys.IS_CONFIGFILE, false);
						}
						_iProps.put(ImportKeys.INITIAL_CONFIG_URL, sURL);
					}

				}
			}
		}
	}
}
