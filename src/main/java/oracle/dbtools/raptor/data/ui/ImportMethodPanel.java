/*
 * Runs one page of a data-import wizard, where the user picks a load method, the target table name
 * and an optional staging table name, and sees a preview of the file data. Each arrival at the
 * page calls onEntry, which reads the shared ImportProperties from the traversable context; on the
 * first arrival it also picks the list of methods and lays out the page. Choosing a method goes
 * through changeLoadMethod, which shows, hides or enables the staging, load limit and worksheet
 * controls. onExit checks the names against the database and writes the choices back into the
 * properties. Listeners on both text fields keep _stagingTableName and the Next button in step as
 * the user types, and they use _ctx and _table, so onEntry must run before any typing.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.readers.DataReaderRegistry;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;

public class ImportMethodPanel extends DefaultTraversablePanel {
	private static final long serialVersionUID = 8282169188783793125L;
	private final static Logger LOGGER = Logger.getLogger(ImportMethodPanel.class.getName());

	/**
	 * The name of the staging table. It is derived from the table name plus _stagingSuffix, or
	 * typed into the staging field directly. It is cached here so that changeLoadMethod can put it
	 * back into the field.
	 */
	private JTextField _tableNameField;
	private JTextField _stagingTableNameField;
	private JLabel _stagingTableNameLabel;
	private String _stagingTableName;
	/**
	 * Comes from the DBConfig key in the constructor; when that is null or empty, onEntry falls
	 * back to the DEFAULT_STAGING_SUFFIX property.
	 */
	private String _stagingSuffix;
	private JCheckBox _dropStagingTable;
	private JCheckBox _sendToWorksheet;
	private GenericTable _table;
	private JTextPane _instructions;
	private JPanel _mainPanel;
	private LoadLimitPanel _loadLimitPanel;

	private JPanel _gizmoPanel;
	private DataPreviewGizmo _dataGizmo;
	/**
	 * False until the first onEntry, which builds the method model and the layout; later entries
	 * only refresh the existing controls.
	 */
	private boolean _init = false;
	/**
	 * Read once, on the first entry. When true it disables the table name field, quotes the name
	 * and switches to the lists of methods for existing tables.
	 */
	private boolean _isExistingTable;

	private TraversableContext _ctx;
	private int _loadMethodType; // 1 = insert script, 3 = load through a staging table
	private JComboBox _loadMethod;
	private DefaultComboBoxModel _loadMethodModel;
	/**
	 * Opens the ExternalOptions dialog; onEntry makes it visible only when the source is OSS.
	 */
	private JButton _optionsCmp = new JButton();
	/**
	 * Created lazily on the first entry with an OSS source. The options button is visible only in
	 * that case, so showOptions finds this set.
	 */
	private ExternalOptions _options;

	// variables from parent
	private ImportProperties _iProps;
	/**
	 * These flags are refreshed from the properties on each onEntry, and their old values are
	 * compared first to detect a switch of source.
	 */
	private boolean _isDWCS = false;
	private boolean _isOSS = false;
	private boolean _isCart = false;// to track the connection source is cart or raptor

	/**
	 * Builds every control and places it on _mainPanel in grid rows counted by yPos. _mainPanel is
	 * not added to this panel here; onEntry does that on the first entry.
	 */
	public ImportMethodPanel() {

		GridBagLayout gridBagLayout = new GridBagLayout();
		_stagingSuffix = DBConfig.getInstance().getString("IMPORT_ORA_STAGE_SUFFIX");
		setLayout(gridBagLayout);
		// Read-only and not focusable; setInstruction fills its text.
		_instructions = new JTextPane();
		_instructions.setEditable(false);
		_instructions.setOpaque(false);
		_instructions.setRequestFocusEnabled(false);
		_instructions.setFocusable(false);

		int yPos = 0;

		_mainPanel = new JPanel(new GridBagLayout());
		_mainPanel.add(_instructions, new GridBagConstraints(0, yPos, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));

		JLabel methodLabel = new JLabel();
		methodLabel.setText(DataImportArb.getString("METHOD_LABEL"));
		_loadMethod = new JComboBox();
		methodLabel.setLabelFor(_loadMethod);
		_mainPanel.add(methodLabel, new GridBagConstraints(0, ++yPos, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(8, 6, 0, 8), 0, 0));
		_mainPanel.add(_loadMethod,
				new GridBagConstraints(1, yPos, 1, 1, .1, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
		// Maps the display name shown in the combo back to a method number. Only SELECTED events
		// are handled, so the DESELECTED event for the previous item does not trigger a second
		// change.
		ItemListener methodListener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ev) {
				if (ev.getStateChange() == ItemEvent.SELECTED) {
					changeLoadMethod(ImportDataFormat.getLoadMethodType((String) _loadMethodModel.getSelectedItem()));
				}
			}
		};
		_loadMethod.addItemListener(methodListener);
		initOptionsComponent();
		_mainPanel.add(_optionsCmp,
				new GridBagConstraints(2, yPos, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
		// This empty box takes all the spare width (weight 1.0), so the combo and the options
		// button stay packed to the left.
		_mainPanel.add(Box.createHorizontalBox(),
				new GridBagConstraints(3, yPos, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		JLabel tableNameLabel = new JLabel();
		tableNameLabel.setText("Table Name");
		tableNameLabel.setText(DataImportArb.getString("TABLE_NAME_LABEL"));

		_tableNameField = new JTextField();
		// After each key release, copies the typed name into _table and its inner table, enables
		// or disables Next, and rebuilds the staging name.
		_tableNameField.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent arg0) {
			}

			@Override
			public void keyReleased(KeyEvent ev) {
				JTextField textField = (JTextField) ev.getSource();
				String sText = textField.getText();// entered table name
				// A blank name clears the field and both table names and disables Next; the
				// staging name still becomes the suffix alone.
				if (sText == null || sText.trim().length() <= 0) {
					_tableNameField.setText("");
					_table.setTableName("");
					_table.getTable().setTablename("");
					_ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);
				} else {
					_table.setTableName(sText);
					_table.getTable().setTablename(sText);
					_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
				}
				// A quoted name keeps its closing quote after the suffix, so "EMP" in quotes
				// becomes the quote, EMP, the suffix, then the closing quote, rather than the
				// suffix falling outside the quotes.
				if (sText.startsWith("\"") && sText.endsWith("\"")) {
					_stagingTableName = sText.substring(0, sText.length() - 1) + _stagingSuffix + "\"";
				} else
					_stagingTableName = sText + _stagingSuffix;
				_stagingTableNameField.setText(_stagingTableName);
			}

			@Override
			public void keyPressed(KeyEvent arg0) {
			}
		});
		// Fires on every insertion, including programmatic setText calls such as those in
		// populateTableName, so the staging name follows the table name even when no key is
		// pressed. Deletions do not pass through here; keyReleased covers them.
		_tableNameField.setDocument(new PlainDocument() {
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				// The super call comes first so that getText already holds the inserted
				// characters.
				super.insertString(offs, str, a);
				String postReplacedText = _tableNameField.getText();
				// keep a quoted name quoted around the staging suffix
				if (postReplacedText.startsWith("\"") && postReplacedText.endsWith("\""))
					_stagingTableName = postReplacedText.substring(0, postReplacedText.length() - 1) + _stagingSuffix + "\"";
				else
					_stagingTableName = postReplacedText + _stagingSuffix;

				_stagingTableNameField.setText(_stagingTableName);
				// Enables Next after any insertion, without a blank check; onExit checks for a
				// blank name again before moving forward.
				_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
			}
		});
		_stagingTableNameLabel = new JLabel();
		_stagingTableNameLabel.setText(ImportResources.getString("STAGING_TABLE_NAME_LABEL"));
		_dropStagingTable = new JCheckBox();
		ResourceUtils.resButton(_dropStagingTable, ImportResources.getString("METHOD_DROP_STAGING"));
		_dropStagingTable.setToolTipText(DataImportArb.getString("METHOD_DROP_STAGING_TIP"));
		// For OSS, the staging name field is shown only while the staging table is kept, meaning
		// the drop checkbox is unchecked.
		ActionListener listenDrop =
		new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBox sel = (JCheckBox) e.getSource();
				// for OSS the staging name is only shown while the staging table is kept
				if(_isOSS) {
					_stagingTableNameLabel.setVisible(!sel.isSelected());
					_stagingTableNameField.setVisible(!sel.isSelected());
				}
			}
		};
		_dropStagingTable.addActionListener(listenDrop);
		_stagingTableNameField = new JTextField();
		// A blank staging name disables Next but keeps the last non-blank value in
		// _stagingTableName.
		_stagingTableNameField.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent arg0) {
			}

			@Override
			public void keyReleased(KeyEvent ev) {
				JTextField textField = (JTextField) ev.getSource();
				String sText = textField.getText();// entered table name
				if (sText == null || sText.trim().length() <= 0) {
					_ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);
				} else {
					_stagingTableName = _stagingTableNameField.getText();
					_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
				}

			}

			@Override
			public void keyPressed(KeyEvent arg0) {
			}
		});
		// Stores the whole field text on every insertion. This includes the setText calls that the
		// table name listeners make, which assign the value they have just computed.
		_stagingTableNameField.setDocument(new PlainDocument() {
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				super.insertString(offs, str, a);
				_stagingTableName = _stagingTableNameField.getText();
				_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
			}
		});

		_sendToWorksheet = new JCheckBox();

		_mainPanel.add(_sendToWorksheet,
				new GridBagConstraints(1, ++yPos, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 6, 0, 0), 0, 0));

		_mainPanel.add(_dropStagingTable, new GridBagConstraints(1, ++yPos, 3, 1, .1, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
		_mainPanel.add(tableNameLabel, new GridBagConstraints(0, ++yPos, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(18, 6, 0, 8), 0, 0));
		_mainPanel.add(_tableNameField, new GridBagConstraints(1, yPos, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(16, 6, 0, 0), 0, 0));
		_mainPanel.add(_stagingTableNameLabel,
				new GridBagConstraints(0, ++yPos, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(18, 6, 0, 8), 0, 0));
		_mainPanel.add(_stagingTableNameField, new GridBagConstraints(1, yPos, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(16, 6, 0, 0), 0, 0));
		if (_isOSS) {
			_sendToWorksheet.setVisible(false);
		}

		// The load limit panel supplies two components that are placed in the last grid row. Its
		// no-argument onEntry runs here, and onEntry(_iProps) runs on the first wizard entry.
		_loadLimitPanel = new LoadLimitPanel(null, true);
		_loadLimitPanel.onEntry();

		_mainPanel.add(_loadLimitPanel.getUseLoadLimitComponent(), new GridBagConstraints(0, ++yPos, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(18, 6, 0, 8), 0, 0));
		_mainPanel.add(_loadLimitPanel.getLoadLimitComponent(), new GridBagConstraints(1, yPos, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(16, 6, 0, 0), 0, 0));
	}

	@Override
	public void onEntry(final TraversableContext ctx) {
		_ctx = ctx;
		boolean methodChanged = false;
		_iProps = (ImportProperties) ctx.get("IMPORT_PROPERTIES");
		// Written on every entry, so the fallback for the suffix below always finds a value.
		_iProps.put(ImportKeys.DEFAULT_STAGING_SUFFIX, ImportResources.getString("METHOD_STAGING_SUFFIX"));
		// Evaluated before the flags are refreshed, so it compares the previous source with the
		// new IS_SOURCE_OSS. For example, the previous _isOSS is false and the properties now say
		// OSS, so methodChanged is true. On the first entry the flag is computed but not used.
		if ((_isDWCS && _isOSS && !_iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS)) || (!_isOSS && _iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS)))
			methodChanged = true;
		_isDWCS = _iProps.getValueBoolean(ImportKeys.IS_DWCS);
		_isOSS = _iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS);
		_isCart = _iProps.getValueBoolean(ImportKeys.IS_CART);
		if (_stagingSuffix == null || _stagingSuffix.length() == 0)
			_stagingSuffix = (String) _iProps.get(ImportKeys.DEFAULT_STAGING_SUFFIX);

		LoadFile _loadFile = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
		ImportDataFormat dataFormat = (ImportDataFormat) _iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
		// The reader is chosen by the load file's type, or by the data format when that type is
		// null. Its isOracleLoaderReadable drives the lists of methods when the target is not
		// DWCS.
		IDataReadable _reader = DataReaderRegistry.getReader(_loadFile.getType() != null ? _loadFile.getType() : dataFormat.getFormat());

		ctx.getWizardCallbacks().wizardEnableButtons(true, true, false); // Next button
		if (!_init) {
			_init = true;
			_isExistingTable = _iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE);

			populateDBO(ctx);
			populateTableName();
			_loadMethodModel = null;
			_dataGizmo = (DataPreviewGizmo) _iProps.get(ImportKeys.GIZMO);
			int loadMethod;
			// The property must be present, since unboxing a null Boolean throws.
			boolean isConfigFile = (Boolean) _iProps.get(ImportKeys.IS_CONFIGFILE);
			if (isConfigFile) {
				loadMethod = ((Integer) _iProps.get(ImportKeys.LOAD_METHOD)).intValue();
			} else {
				loadMethod = ImportDataFormat.getDefaultNewLoadMethod(_reader.isOracleLoaderReadable());
			}
			// The method list depends on DWCS (by OSS source) or not (by reader capability), and
			// on new versus existing table. An existing table without a config file also resets
			// the method to that list's default; with a config file, the saved method is kept.
			if (!_isDWCS) {
				if (_isExistingTable && !isConfigFile) {
					_loadMethodModel = new DefaultComboBoxModel(ImportDataFormat.getExistingLoadMethods(_reader.isOracleLoaderReadable()));
					loadMethod = ImportDataFormat.getDefaultExistingLoadMethod(_reader.isOracleLoaderReadable());
				} else if (_isExistingTable) {
					_loadMethodModel = new DefaultComboBoxModel(ImportDataFormat.getExistingLoadMethods(_reader.isOracleLoaderReadable()));
				} else {
					_loadMethodModel = new DefaultComboBoxModel(ImportDataFormat.getNewLoadMethods(_reader.isOracleLoaderReadable()));
				}
			} else {
				if (_isExistingTable && !isConfigFile) {
					_loadMethodModel = new DefaultComboBoxModel(ImportDataFormat.getDwcsExistingLoadMethods(_isOSS));
					loadMethod = ImportDataFormat.getDefaultDwcsExistingMethod(_isOSS);
				} else if (_isExistingTable) {
					_loadMethodModel = new DefaultComboBoxModel(ImportDataFormat.getDwcsExistingLoadMethods(_isOSS));
				} else {
					_loadMethodModel = new DefaultComboBoxModel(ImportDataFormat.getDwcsNewLoadMethods(_isOSS));
					if (!isConfigFile)
						loadMethod = ImportDataFormat.getDefaultDwcsNewMethod(_isOSS);
				}
			}

			if (_isOSS) {
				_sendToWorksheet.setText(DataImportArb.getString("METHOD_SEND_TO_WORKSHEET_OSS"));
			} else {
				_sendToWorksheet.setText(ImportResources.getString("METHOD_SEND_TO_WORKSHEET"));
			}
			// A config file restores the saved staging name, both checkboxes and the table name.
			// Setting the table name text passes through the field's insertString override.
			if (isConfigFile) {
				_stagingTableName = (String) _iProps.get(ImportKeys.STAGING_TABLE_NAME);
				_sendToWorksheet.setSelected(_iProps.getValueBoolean(ImportKeys.SEND_TO_WORKSHEET));
				_dropStagingTable.setSelected(((Boolean) _iProps.get(ImportKeys.DROP_STAGING_TABLE)).booleanValue());
				_tableNameField.setText((String) _iProps.get(ImportKeys.TABLE_NAME));
			} else {
				// Defaults: send to the worksheet unless the source is OSS, and drop the staging
				// table.
				_sendToWorksheet.setSelected(!_isOSS ? true : false);
				_dropStagingTable.setSelected(true);
			}

			_loadLimitPanel.onEntry(_iProps);
			//add to the main import file selector screen
			setLayout(new BorderLayout());
			add(_mainPanel, BorderLayout.NORTH);
			_gizmoPanel = new JPanel(new BorderLayout(0, 0));
			_gizmoPanel.setBorder(BorderFactory.createEmptyBorder(16, 0, 0, 0));
			_gizmoPanel.add(_dataGizmo, BorderLayout.CENTER);
			add(_gizmoPanel, BorderLayout.CENTER);
			_loadMethod.setModel(_loadMethodModel);
			// Selecting the name fires the combo's item listener. If looking up or selecting the
			// name throws, the method falls back to 1, the insert script.
			try {
				_loadMethodModel.setSelectedItem(ImportDataFormat.getLoadMethodName(loadMethod));
			} catch (Exception ex) {
				loadMethod = 1;
				_loadMethodModel.setSelectedItem(ImportDataFormat.METHOD_INSERT_SCRIPT_NAME);
			}
			// Called directly so that the dependent controls are updated even when the selection
			// did not fire an item change.
			changeLoadMethod(loadMethod);
		} else { //returning back, update with column data

			setInstruction((DBObject) _iProps.get(ImportKeys.DBOBJECT));
			if (!_isOSS) {
				_sendToWorksheet.setText(ImportResources.getString("METHOD_SEND_TO_WORKSHEET"));
			} else {
				_sendToWorksheet.setText(DataImportArb.getString("METHOD_SEND_TO_WORKSHEET_OSS"));
			}
			if (methodChanged) {
				// A switch of source rebuilds the combo from the DWCS lists and selects that
				// list's default method for a new or existing table.
				_loadMethodModel = new DefaultComboBoxModel(_isExistingTable ? ImportDataFormat.getDwcsExistingLoadMethods(_isOSS) : ImportDataFormat.getDwcsNewLoadMethods(_isOSS));
				_loadMethodModel.setSelectedItem(ImportDataFormat.getLoadMethodName(_isExistingTable ? ImportDataFormat.getDefaultDwcsExistingMethod(_isOSS)
						: ImportDataFormat.getDefaultDwcsNewMethod(_isOSS)));
				_loadMethod.setModel(_loadMethodModel);
				changeLoadMethod(_isExistingTable ? ImportDataFormat.getDefaultDwcsExistingMethod(_isOSS) : ImportDataFormat.getDefaultDwcsNewMethod(_isOSS));
			}

			// Rebuilds the table if the TABLE property was cleared since the last visit.
			if (_iProps.get(ImportKeys.TABLE) == null) {
				populateDBO(ctx);
			}
			// Takes the current gizmo from the properties and seats it in the center of the
			// preview panel again.
			_dataGizmo = (DataPreviewGizmo) _iProps.get(ImportKeys.GIZMO);
			_gizmoPanel.remove(_dataGizmo);
			_gizmoPanel.add(_dataGizmo, BorderLayout.CENTER);
		}
		_optionsCmp.setVisible(_isOSS);
		if (_isOSS) {
			if (_options == null)
				_options = new ExternalOptions();
			// LOAD_METHOD is stored before the options page's onEntry, so that page sees the
			// current method. Its onExit runs right away to push options already held in the
			// properties, and any exception from it is ignored.
			_iProps.put(ImportKeys.LOAD_METHOD, _loadMethodType);
			_options.onEntry(_ctx);//for populate the option from store
			try {
				_options.onExit(_ctx); //incase there is a load of options in the property (i.e. from an update) need to populate the options
			} catch (Exception e) {
			}
		}

		setSendToWorksheetComponents();
		setloadLimitComponents();
		ctx.getWizardCallbacks().wizardUpdateExpectedTransition(true);
	}
	
	private void initOptionsComponent() {
		// The resource string carries a mnemonic marker, which is stripped for the text and
		// applied separately as the key code.
		_optionsCmp.setText(StringUtils.stripMnemonic(DataImportArb.getString("METHOD_LOAD_OPTIONS")));
		_optionsCmp.setMnemonic(StringUtils.getMnemonicKeyCode(DataImportArb.getString("METHOD_LOAD_OPTIONS")));
		_optionsCmp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showOptions();
			}
		});
	}
	
	/**
	 * Hands the current method to the options page, registers its help topic, and shows it in a
	 * one-page wizard dialog. On "apply", an exception from onExit is shown in an error box and
	 * the dialog stays open; otherwise the dialog is hidden and disposed.
	 */
	private void showOptions() {
		_options.setImportMethod(_loadMethodType);
		HelpSystem.getHelpSystem().registerTopic(_options, "f1_importcloudloadoptions_html");
		JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog(_options, null, StringUtils.stripMnemonic(DataImportArb.getString("METHOD_LOAD_OPTIONS")), 14);
		dlg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (arg0.getActionCommand().equalsIgnoreCase("apply"))
					try {
						_options.onExit(_ctx);
					} catch (Exception e) {
						JOptionPane.showMessageDialog(dlg, e.getMessage(), StringUtils.stripMnemonic(DataImportArb.getString("METHOD_LOAD_OPTIONS")), JOptionPane.ERROR_MESSAGE);
						return;
					}
				dlg.setVisible(false);
				dlg.dispose();
			}
		});
		Dimension fd = _options.getPreferredSize();
		int fdH = (int) fd.getHeight();
		int fdW = (int) fd.getWidth();
		// The minimum size pads the preferred size; for example, 400 by 300 gives 440 by 400.
		dlg.setMinimumSize(fdW + 40, fdH + 100);
		IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
		dlg.setVisible(true);
	}

	/**
	 * Needs _table (set by populateDBO) and _ctx. A name for an existing table is shown
	 * double-quoted in a disabled field. setText goes through the field's insertString override,
	 * which also updates _stagingTableName from the field's text.
	 */
	private void populateTableName() {
		_tableNameField.setEnabled(!_isExistingTable);
		String tableName = _table.getTable().getTablename() == null ? "" : _table.getTable().getTablename();

		if (!_isExistingTable) {
			_tableNameField.setText(tableName);
		} else {
			_tableNameField.setText(DBUtil.addDoubleQuote(tableName));
		}
		
		DBConfig config = DBConfig.getInstance();
		// keep a quoted name quoted around the staging suffix
		if (_stagingTableName == null) {
			if (tableName.startsWith("\"") && tableName.endsWith("\"")) {
				_stagingTableName = tableName.substring(0, tableName.length() - 1) + _stagingSuffix + "\"";
			} else
				_stagingTableName = tableName + _stagingSuffix;
			// The drop-staging default comes from DBConfig only on this path, where no staging
			// name was set yet.
			_dropStagingTable.setSelected(config.getBoolean("IMPORT_ORA_STAGE_DROP"));
		}
		_stagingTableNameField.setText(_stagingTableName);
		// Next is enabled only when the shown name is not blank.
		if (_tableNameField.getText().trim().length() > 0)
			_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
		else
			_ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);

	}

	@Override
	public Object getExitTransition() {

		int method = ((Integer)_iProps.get(ImportKeys.LOAD_METHOD)).intValue();
		return ((Boolean)(method == 2 || method == 3 || method == 4 || (method == 5 && _isOSS) )).booleanValue();
	}

	@Override
	public void onExit(TraversableContext ctx) throws TraversalException {
		_iProps = (ImportProperties) ctx.get("IMPORT_PROPERTIES");
		DBObject _dbo = (DBObject) _iProps.get(ImportKeys.DBOBJECT);

		if (ctx.getDirection() == 1) {
			if (_tableNameField.getText().trim().length() <= 0) {
				_tableNameField.setText("");
				throw new TraversalException(DataImportArb.getString("INVALID_TABLE_NAME"));

			} else {
				if (_dbo != null && !(_dbo.getDatabase().isValidName("TABLE", _tableNameField.getText().trim()))) {
					throw new TraversalException(DataImportArb.getString("INVALID_TABLE_NAME"));
				}
				_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
				// These methods load every file column, so the selected columns are set to the
				// file columns and none are left to choose from.
				if (_loadMethodType == 2 || _loadMethodType == 3 || _loadMethodType == 4) {
					//Force selected to equal file.
					_iProps.put(ImportKeys.SELECTED_COLUMNS, _iProps.get(ImportKeys.FILE_COLUMNS));
					_iProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[] {});
				}
			}
		}
		// dbutil exists only when a DBOBJECT is present, which is why every check that uses it is
		// also guarded by _dbo.
		DBUtil dbutil = null;
		if (_dbo != null) {
			dbutil = DBUtil.getInstance(_dbo.getConnectionName());
			if (ctx.getDirection() == 1 && !_isExistingTable) {
				String tableName = _tableNameField.getText();
				// When a cleanup test is needed and the name equals the stored TABLE_NAME, the
				// existence check is skipped.
				if (_iProps.getValueBoolean(ImportKeys.IS_CLEANUP_TEST_NEEDED) && tableName.equals((String) _iProps.get(ImportKeys.TABLE_NAME))) {

				} else {

					// A non-null result means the name already resolves to a database object, so
					// the new table would clash with it.
					if (dbutil.resolveName(tableName) != null) {
						String msgText = DataImportArb.format("TABLE_NAME_EXISTS_ERROR", tableName);
						throw new TraversalException(msgText);
					}
				}
			}
		}

		// The staging name and drop flag are stored for method 3 in either direction; they are
		// checked only going forward and only when the source is not OSS.
		if (_loadMethodType == 3) {
			String stagingTable = _stagingTableNameField.getText().trim();
			_iProps.put(ImportKeys.STAGING_TABLE_NAME, stagingTable);
			_iProps.put(ImportKeys.DROP_STAGING_TABLE, _dropStagingTable.isSelected());

			if (ctx.getDirection() == 1 && !_isOSS) {
				if (stagingTable.length() <= 0) {
					throw new TraversalException(DataImportArb.getString("MISSING_STAGING_TABLE_NAME"));
				} else {
					if (_dbo != null && !_dbo.getDatabase().isValidName("TABLE", _stagingTableNameField.getText().trim())) {
						throw new TraversalException(DataImportArb.getString("INVALID_STAGING_TABLE_NAME"));
					}
					if (_dbo != null && dbutil.resolveName(stagingTable) != null) {
						String msgText = DataImportArb.format("STAGING_TABLE_NAME_EXISTS_ERROR", stagingTable);
						throw new TraversalException(msgText);
					}
					_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
				}

			}
		}

		_iProps.put(ImportKeys.IS_EXISTING_TABLE, _isExistingTable);
		_iProps.put(ImportKeys.TABLE_NAME, _tableNameField.getText());
		_table.setTableName(_tableNameField.getText());
		_loadLimitPanel.onExit(_iProps);
		// New tables or an OSS source take the checkbox value; an existing table with a non-OSS
		// source always stores false.
		if (!_isExistingTable || _isOSS)
			_iProps.put(ImportKeys.SEND_TO_WORKSHEET, _sendToWorksheet.isSelected() ? true : false);
		else
			_iProps.put(ImportKeys.SEND_TO_WORKSHEET, false);
		_iProps.put(ImportKeys.LOAD_METHOD, _loadMethodType);
	}

	// get the table from the DBO
	private void populateDBO(TraversableContext ctx) {
		// Reuses TABLE from the properties when present. Otherwise: no DBOBJECT gives an empty
		// table, an existing object is loaded through the named connection, and anything else is
		// empty. The built table is stored under TABLE so that later entries reuse it.
		_iProps = (ImportProperties) ctx.get("IMPORT_PROPERTIES");
		GenericTable table = null;

		if (_iProps.get(ImportKeys.TABLE) != null) {
			setTable((GenericTable) _iProps.get(ImportKeys.TABLE));
		} else {
			if (_iProps.get(ImportKeys.DBOBJECT) == null) {
				table = new GenericTable();
			} else if (DataUIUtils.isExisting(_iProps.get(ImportKeys.DBOBJECT))) {
				DBObject dbo = (DBObject) _iProps.get(ImportKeys.DBOBJECT);
				try {
					table = new GenericTable(Connections.getInstance().getConnection((String) _iProps.get(ImportKeys.CONNECTION_NAME)), dbo.getSchemaName(), dbo.getObjectName(), true);
				} catch (DBException ex) {
					// On DBException an empty table is used and only the log records the failure.
					LOGGER.log(Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
					table = new GenericTable();
				}
			} else {
				table = new GenericTable();
			}

			if (!_isExistingTable) {
				// For a new table, the columns come from FILE_COLUMNS and are made editable with
				// precision 0, so the user can define them.
				table.setColumns((Column[]) (_iProps.get(ImportKeys.FILE_COLUMNS)));
				//make editable for file data
				for (Column c : table.getColumns()) {
					c.setPrecision(0);
					c.setEditable(true);
				}
			}
			setTable(table);
			_iProps.put(ImportKeys.TABLE, table);
		}
		setInstruction((DBObject) _iProps.get(ImportKeys.DBOBJECT));
	}

	/**
	 * Picks one of six instruction strings: DWCS or not, existing or new object, and, for DWCS,
	 * OSS or local source.
	 */
	private void setInstruction(DBObject dbobject) {

		if (_isDWCS) {
			if (DataUIUtils.isExisting(dbobject)) {
				_instructions.setText(_isOSS ? DataImportArb.getString("METHOD_EXISTING_INFO_ADWC_OSS") : DataImportArb.getString("METHOD_EXISTING_INFO_ADWC_LOCAL"));
			} else {
				_instructions.setText(_isOSS ? DataImportArb.getString("METHOD_CREATE_INFO_ADWC_OSS") : DataImportArb.getString("METHOD_CREATE_INFO_ADWC_LOCAL"));
			}
		} else {
			if (DataUIUtils.isExisting(dbobject)) {
				_instructions.setText(DataImportArb.getString("METHOD_EXISTING_INFO"));
			} else {
				_instructions.setText(DataImportArb.getString("METHOD_CREATE_INFO"));
			}
		}

	}

	/**
	 * Central switch for the method: staging controls only for 3, load limit enabled for
	 * everything except 2, and the worksheet option recomputed only for new tables. The expected
	 * transition is true for 2 and 3 and false otherwise.
	 */
	private void changeLoadMethod(int methodValue) {
		_loadMethodType = methodValue;
		enableStagingComponents(_loadMethodType == 3);
		enableLoadLimitComponents(_loadMethodType != 2);
		if (!_isExistingTable)
			setSendToWorksheetComponents();
		// Puts the cached staging name back into the field. Through that field's document
		// override, this also assigns the cached value back to _stagingTableName.
		_stagingTableNameField.setText(_stagingTableName);
		if (_loadMethodType == 2 || _loadMethodType == 3) {
			_ctx.getWizardCallbacks().wizardUpdateExpectedTransition(true);
		} else if (_loadMethodType == 4) {
			_ctx.getWizardCallbacks().wizardUpdateExpectedTransition(false);
		} else {
			_ctx.getWizardCallbacks().wizardUpdateExpectedTransition(false);
		}
	}

	/**
	 * With an OSS source, the name field and label also hide while the drop box is checked. For
	 * example, OSS with method 3 and drop checked shows only the checkbox.
	 */
	private void enableStagingComponents(boolean b) {
		_stagingTableNameField.setEnabled(b);
		_stagingTableNameLabel.setEnabled(b);
		_dropStagingTable.setEnabled(b);
		if(_isOSS) {
			_stagingTableNameField.setVisible(!_dropStagingTable.isSelected() && b);
			_stagingTableNameLabel.setVisible(!_dropStagingTable.isSelected() && b);
		} else {
			_stagingTableNameField.setVisible(b);
			_stagingTableNameLabel.setVisible(b);
		}
		
		_dropStagingTable.setVisible(b);
	}

	private void enableLoadLimitComponents(boolean b) {
		_loadLimitPanel.getUseLoadLimitComponent().setEnabled(b);
		_loadLimitPanel.getLoadLimitComponent().setEnabled(b);
	}

	// sets the send to worksheet option by load method; hidden when from CART or OSS
	private void setSendToWorksheetComponents() {
		// Methods 1, 2, 3 and 5 hide and uncheck the option for OSS or cart sources, and otherwise
		// force it checked and locked. Method 0 unchecks and locks it, and any other method, such
		// as 4, checks it but leaves it editable.
		if ((_loadMethodType == 1) || (_loadMethodType == 2) || (_loadMethodType == 3)
				|| (_loadMethodType == 5)) {
			if (_isOSS || _isCart) {
				_sendToWorksheet.setSelected(false);// don't want to force the selected, could be a change from another cloud methods
				_sendToWorksheet.setEnabled(true);
				_sendToWorksheet.setVisible(false);
			} else {
				_sendToWorksheet.setSelected(true);
				_sendToWorksheet.setEnabled(false);
				_sendToWorksheet.setVisible(true);
			}
		} else if (_loadMethodType == 0) {
			_sendToWorksheet.setSelected(false);
			_sendToWorksheet.setEnabled(false);
		} else {
			_sendToWorksheet.setSelected(true);
			_sendToWorksheet.setEnabled(true);
		}

	}

	private void setloadLimitComponents() {
		// The load limit controls are visible only for methods 0 and 1.
		if ((_loadMethodType == 1) || (_loadMethodType == 0)) {
			_loadLimitPanel.getUseLoadLimitComponent().setVisible(true);
			_loadLimitPanel.getLoadLimitComponent().setVisible(true);

		} else {
			_loadLimitPanel.getUseLoadLimitComponent().setVisible(false);
			_loadLimitPanel.getLoadLimitComponent().setVisible(false);
		}
	}

	private void setTable(GenericTable table) {

		_table = table;
	}

}
