package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.datatools.core.DataToolsResources;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.gss.util.NLSLocale;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;

public class ExternalOptions extends DefaultTraversablePanel {

	private static final long serialVersionUID = -4806824652842858395L;
	/**
	 * Wizard context saved by onEntry; build passes it to onExit so that the defaults can be
	 * written to the properties right after the layout is made.
	 */
	private TraversableContext m_ctx;
	BasicEditorPane m_summaryPanel = null;

	/**
	 * Import format read on entry; getCharsetComboBox uses its encoding as the default charset, or
	 * UTF8 when it is null.
	 */
	private ImportDataFormat m_dataFormat;
	private JLabel m_pathLabel;
	/**
	 * Server-side path text, filled by setDefaultPath and saved as DIRPATH for method types 2 and
	 * 3.
	 */
	private JTextField m_pathValue;
	private JLabel m_directoryLabel;
	/**
	 * Editable combo of directory names built from m_dirList; its selected item is saved as
	 * ORADIRNAME.
	 */
	private JComboBox m_directoryValue;

	/**
	 * Path picked by setDefaultPath; setDefaultDirectory lower-cases it and compares it with
	 * DIRECTORY_PATH values, so setDefaultPath has to run first.
	 */
	private String m_myDir = null;

	/**
	 * Record terminator combo, created lazily by getOutputNewline and saved as FILEOUTNEWLINE.
	 */
	private JComboBox m_outputComboBox;
	/**
	 * Labels shown by m_outputComboBox; onEntry searches them for the IMPORT_FILE label before it
	 * adds that label a second time.
	 */
	private String[] _recordTerminators;
	private JLabel _trimLabel;
	private JLabel _nullRowsLabel;
	private JLabel _conversionErrorsLabel;
	private JLabel _missingFieldsLabel;

	private JPanel _mainPanel;
	private JPanel _lowerPanel;
	private JCheckBox _useValidateCmp;
	private JPanel _validateCmpPanel;
	private ValidateLimitPanel _validateLimitPanel;
	private JCheckBox _copyLogCmp;
	private JCheckBox _dropBadAndLogCmp;
	private JCheckBox _copyBadCmp;
	/**
	 * The four option combos store their selected index, not their text, under TRIM, NULL_ROWS,
	 * CONVERSION_ERRORS and MISSING_FIELDS, so the order of the option arrays below is what those
	 * stored numbers mean.
	 */
	private JComboBox<String> _trimCmp = new JComboBox<String>(TRIM_OPTIONS);
	private JComboBox<String> _nullRowsCmp = new JComboBox<String>(NULL_ROWS_OPTIONS);
	private JComboBox<String> _conversionErrorsCmp = new JComboBox<String>(CONVERSION_ERRORS_OPTIONS);
	private JComboBox<String> _missingFieldsCmp = new JComboBox<String>(MISSING_FIELDS_OPTIONS);
	private JCheckBox _blankColumnsCmp;
	private JCheckBox _truncateColumnsCmp;
	private RejectLimitPanel _rejectLimitPanel;

	/**
	 * Index order matters: 0 NOTRIM, 1 LTRIM, 2 RTRIM, 3 TRIM; getTrimCmp starts at index 2.
	 */
	private static final String[] TRIM_OPTIONS = { DataImportArb.getString("NOTRIM"), DataImportArb.getString("LTRIM"),
			DataImportArb.getString("RTRIM"), DataImportArb.getString("TRIM") };
	/**
	 * Index 0 IGNORE, 1 ACCEPT; getNullRowsCmp starts at 1.
	 */
	private static final String[] NULL_ROWS_OPTIONS = { DataImportArb.getString("IGNORE"),
			DataImportArb.getString("ACCEPT") };
	/**
	 * Index 0 SET_NULL, 1 REJECT_ROW; getConversionErrorsCmp starts at 1.
	 */
	private static final String[] CONVERSION_ERRORS_OPTIONS = { DataImportArb.getString("SET_NULL"),
			DataImportArb.getString("REJECT_ROW") };
	/**
	 * Same two choices as conversion errors; getMissingFieldsCmp starts at 0.
	 */
	private static final String[] MISSING_FIELDS_OPTIONS = { DataImportArb.getString("SET_NULL"),
			DataImportArb.getString("REJECT_ROW") };

	/**
	 * Created only when the source is neither cart nor OSS; onEntry and onExit skip it while it is
	 * null.
	 */
	private JTextField m_numChars;
	/**
	 * Controls whether a charset is written for the generated files; when it is cleared,
	 * CHARSETVAL is saved as an empty string.
	 */
	private JCheckBox m_charsetCheckBox;
	private JLabel m_charsetLabel;
	private JComboBox m_charsetComboBox;

	/**
	 * Radio pair that chooses between the input file's directory and a separate directory for
	 * generated files.
	 */
	private ButtonGroup m_genDirsGroup;
	private JLabel m_genDirsLabel;
	private JRadioButton m_saveInInputDirRadio;
	private JRadioButton m_saveInGenDirRadio;

	/**
	 * SQL*Loader panels, created only in the layout used for method types other than 2 and 3 when
	 * the source is not cart or OSS.
	 */
	private ImportBadFilePanel m_importBadFilePanel;
	private ImportLogFilePanel m_importLogFilePanel;
	private ImportGenFilesPanel m_importGenFilesPanel;

	/**
	 * Oracle directory panels, created only for method types 2 and 3.
	 */
	private ImportBadFileOraPanel m_importBadFileOraPanel;
	private ImportLogFileOraPanel m_importLogFileOraPanel;
	private ImportDiscardFileOraPanel m_importDiscardFileOraPanel;

	/**
	 * Directory names read from all_directories while the layout is built; the directory combo and
	 * all three Oracle file panels share this list.
	 */
	Vector<String> m_dirList;

	/**
	 * Current load method type; loaded from LOAD_METHOD on entry, changed by changeLoadMethod and
	 * written back on exit.
	 */
	private Integer _loadMethodType;
	private JComboBox<String> _loadMethod;
	private DefaultComboBoxModel<String> _loadMethodModel;

	/**
	 * Parent directory of the input file; saved as GENDIR when the input-directory radio is
	 * selected.
	 */
	private String m_inputFileDir;
	private LoadFile m_file;

	private ImportProperties _iProps;
	/**
	 * True once the layout is built; cleared when the load method changes so that the next build
	 * lays the page out again.
	 */
	private boolean _init = false;
	private boolean _isOss;
	private boolean _isCart;
	/**
	 * Mirrors IS_CONFIGFILE; while false, a cart or OSS build pushes the control defaults into the
	 * properties at once.
	 */
	private boolean _isConfigUsed = false;

	/**
	 * Runs on each visit to this page: it refreshes flags from the properties, rebuilds if needed
	 * and then copies stored values into the controls of whichever layout is shown.
	 */
	@Override
	public void onEntry(TraversableContext m_ctx) {
		this.m_ctx = m_ctx;

		// Every later step reads and writes this shared property map.
		_iProps = (ImportProperties) this.m_ctx.get("IMPORT_PROPERTIES");

		// When the stored load method is not the value kept from the previous entry, _init is
		// cleared so build() replaces the old layout.
		if (_loadMethodType!=null && _loadMethodType != (Integer)_iProps.get(ImportKeys.LOAD_METHOD)) {
			_init = false;				
		}
		_loadMethodType = (Integer) _iProps.get(ImportKeys.LOAD_METHOD);

		// These two flags pick the layout in getMainPanel and the branch used here and in onExit.
		_isOss = _iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS);
		_isCart = _iProps.getValueBoolean(ImportKeys.IS_CART);

		DBConfig instance = DBConfig.getInstance();
		instance.getString("IMPORT_ORA_DIR");
		// ORADIRNAME is replaced by the configured IMPORT_ORA_DIR unless a config file is in use
		// and a non-empty name is already stored; IS_CONFIGFILE must be present, because the cast
		// unboxes it.
		String oraDir = (String) _iProps.get(ImportKeys.ORADIRNAME);
		if (((Boolean) _iProps.get(ImportKeys.IS_CONFIGFILE) == false) || oraDir == null || oraDir.length() < 1) {
			_iProps.put(ImportKeys.ORADIRNAME, instance.getString("IMPORT_ORA_DIR"));
		}

		m_dataFormat = (ImportDataFormat) _iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
		m_file = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
		this.m_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);

		// build has to come before the code below, since it creates every component that is then
		// set.
		build();

		// Selecting the stored method's name in the combo fires its item listener, which calls
		// changeLoadMethod with the type matching that name.
		if (_isCart) {
			_loadMethod.setSelectedItem(ImportDataFormat.getLoadMethodName(_loadMethodType));
		}		
		if (_isCart || _isOss) {
			// Validation controls are hidden for method type 5 and shown for every other type.
			_validateCmpPanel.setVisible(_loadMethodType != 5);
			_useValidateCmp.setVisible(_loadMethodType != 5);
			_useValidateCmp.setSelected(_iProps.getValueBoolean(ImportKeys.USE_VALIDATE));
			// A stored limit of null or -1 is shown as 0 in the spin box; onExit later saves the
			// spin box value as it stands.
			if (_validateLimitPanel!=null && _validateLimitPanel.getValidateLimitCheckBox() != null) {
				_validateLimitPanel.getValidateLimitCheckBox().setSelected(_iProps.getValueBoolean(ImportKeys.USE_VALIDATE_LIMIT));
				Integer l = _iProps.getValueInteger(ImportKeys.VALIDATE_LIMIT);
				if (l == null || l == -1) {
					l = 0;
				}
				_validateLimitPanel.getValidateLimitSpinBox().setValue(l);
			}
			_copyLogCmp.setSelected(_iProps.getValueBoolean(ImportKeys.IS_COPY_LOG));
			_copyBadCmp.setSelected(_iProps.getValueBoolean(ImportKeys.IS_COPY_BAD));
			// Enable states follow the validate checkbox: the limit spin box needs both validation
			// and its own limit checkbox, and the copy options need validation only.
			boolean isValidate = _useValidateCmp.isSelected();
			_validateLimitPanel.getValidateLimitCheckBox().setEnabled(isValidate);
			_validateLimitPanel.getValidateLimitSpinBox().setEnabled(isValidate && _validateLimitPanel.getValidateLimitCheckBox().isSelected());
			_copyLogCmp.setEnabled(isValidate);
			_copyBadCmp.setEnabled(isValidate);

			_rejectLimitPanel.getRejectLimitCheckBox().setSelected(_iProps.getValueBoolean(ImportKeys.USE_REJECT_LIMIT));
			Integer i = _iProps.getValueInteger(ImportKeys.REJECT_LIMIT);
			// Same null or -1 to 0 rule as the validate limit.
			if (i == null || i == -1) {
				i = 0;
			}
			_rejectLimitPanel.getRejectLimitSpinBox().setValue(i);
			
			// Stored indices go straight into the combos, so each must be non-null and within the
			// option array's range, or JComboBox throws.
			_trimCmp.setSelectedIndex(_iProps.getValueInteger(ImportKeys.TRIM));
			_nullRowsCmp.setSelectedIndex(_iProps.getValueInteger(ImportKeys.NULL_ROWS));
			_conversionErrorsCmp.setSelectedIndex(_iProps.getValueInteger(ImportKeys.CONVERSION_ERRORS));
			_missingFieldsCmp.setSelectedIndex(_iProps.getValueInteger(ImportKeys.MISSING_FIELDS));

			_blankColumnsCmp.setSelected(_iProps.getValueBoolean(ImportKeys.IS_BLANK_COLS));
			_missingFieldsCmp.setSelectedIndex(_iProps.getValueInteger(ImportKeys.MISSING_FIELDS));

			_truncateColumnsCmp.setSelected(_iProps.getValueBoolean(ImportKeys.IS_TRUNCATE_COLS));
		} else if (_loadMethodType == 2
				|| (_loadMethodType == 3)) {

			// Path is set before the directory because setDefaultDirectory matches database paths
			// against m_myDir.
			setDefaultPath();
			setDefaultDirectory();
			// The main directory choice becomes the fallback for each file panel that has no
			// directory of its own.
			String dirName = (String) m_directoryValue.getSelectedItem();

			// Each file panel first restores its own state from the context; an empty directory is
			// then replaced with the main directory.
			m_importLogFileOraPanel.onEntry(this.m_ctx);
			String myDirName = (String) ((JComboBox) m_importLogFileOraPanel.getDirectoryValue()).getSelectedItem();
			if (myDirName == null || myDirName.length() == 0) {
				((JComboBox) m_importLogFileOraPanel.getDirectoryValue()).setSelectedItem(dirName);
			}

			m_importBadFileOraPanel.onEntry(this.m_ctx);
			myDirName = (String) ((JComboBox) m_importBadFileOraPanel.getDirectoryValue()).getSelectedItem();
			if (myDirName == null || myDirName.length() == 0) {
				((JComboBox) m_importBadFileOraPanel.getDirectoryValue()).setSelectedItem(dirName);
			}
			
			m_importDiscardFileOraPanel.onEntry(this.m_ctx);
			myDirName = (String) ((JComboBox) m_importDiscardFileOraPanel.getDirectoryValue()).getSelectedItem();
			if (myDirName == null || myDirName.length() == 0) {
				((JComboBox) m_importDiscardFileOraPanel.getDirectoryValue()).setSelectedItem(dirName);
			}
		} else {
			// The SQL*Loader file panels restore their own directories from the context.
			if (m_importLogFilePanel != null) {
				m_importLogFilePanel.onEntry(this.m_ctx);
			}
			if (m_importBadFilePanel != null) {
				m_importBadFilePanel.onEntry(this.m_ctx);
			}
			if (m_importGenFilesPanel != null) {
				m_importGenFilesPanel.onEntry(this.m_ctx);
			}
			// Record terminator order: the stored FILEOUTNEWLINE, then the IMPORT_LDR_GEN_TERM
			// config value converted by BaseDataFormat, and last the IMPORT_FILE label.
			String fileOutputNewline = (String) _iProps.get(ImportKeys.FILEOUTNEWLINE);
			if (fileOutputNewline == null || fileOutputNewline.length() == 0) {
				// if new default controlled via dbconfig use this
				fileOutputNewline = BaseDataFormat.getRecordTerminatorFromConfigValue(instance
						.getString("IMPORT_LDR_GEN_TERM"));
			}
			if (fileOutputNewline != null && fileOutputNewline.length() > 0) {
				m_outputComboBox.setSelectedItem(fileOutputNewline);
			} else {
				// if not use existing default.
				boolean found = false;
				// For example, with nothing stored and no config value, the IMPORT_FILE label is
				// found among the six built-in labels, so it is only selected, not added again.
				String importFile = DataToolsResources.getString("IMPORT_FILE");
				for (int i = 0; (importFile != null) && i < _recordTerminators.length; i++) {
					if (_recordTerminators[i].equals(importFile)) {
						found = true;
						break;
					}
				}			
				if (!found) {
					m_outputComboBox.addItem(importFile);
				}	
				m_outputComboBox.setSelectedItem(importFile);
			}
		}
		// The character count defaults to 4000 when CHARNUMCHARACTERS has never been saved.
		if (m_numChars != null) {
			String fileOutChars = (String) _iProps.get(ImportKeys.CHARNUMCHARACTERS);
			if (fileOutChars != null) {
				m_numChars.setText(fileOutChars);
			} else {
				m_numChars.setText("4000"); //$NON-NLS-N$
			}
		}

		// A stored charset that is not in the list still shows, because the combo is editable.
		String charSetVal = (String) _iProps.get(ImportKeys.CHARSETVAL);
		if (m_charsetComboBox != null && charSetVal != null) {
			m_charsetComboBox.setSelectedItem(charSetVal);
		}

		if (m_charsetCheckBox != null) {
			// The checkbox, combo and label are kept in step so that a disabled combo matches an
			// unchecked box.
			boolean isGenerateCharset = _iProps.getValueBoolean(ImportKeys.IS_GENERATE_CHARSET);
			m_charsetCheckBox.setSelected(isGenerateCharset);
			m_charsetComboBox.setEnabled(isGenerateCharset);
			m_charsetLabel.setEnabled(isGenerateCharset);
		}
	}

	/**
	 * Public alias that forwards to changeLoadMethod.
	 */
	public void setImportMethod(int importMethod) {
		this.changeLoadMethod(importMethod);
	}

	/**
	 * Called by the cart load method combo's listener; it needs the cart or OSS layout, since it
	 * touches the validate panel and checkbox.
	 */
	public void changeLoadMethod(int loadMethodType) {
		this._loadMethodType = loadMethodType;
		_validateCmpPanel.setVisible(_loadMethodType != 5);
		_useValidateCmp.setVisible(_loadMethodType != 5);
		// Re-validating lays the panel out again so hidden rows give up their space.
		_mainPanel.validate();
		_mainPanel.repaint();
	}

	/**
	 * Copies control values into the properties for the active layout; for method type 4 it also
	 * checks the local directories and throws to keep the wizard on this page when one fails.
	 */
	@Override
	public void onExit(TraversableContext m_ctx) throws TraversalException {
		// Reads the map from the context passed in, which build supplies as m_ctx when it calls
		// this method during layout.
		_iProps = (ImportProperties) m_ctx.get("IMPORT_PROPERTIES");
		_iProps.put(ImportKeys.LOAD_METHOD, _loadMethodType);
		if (_isCart || _isOss) {			
			_iProps.put(ImportKeys.USE_VALIDATE, _useValidateCmp.isSelected());
			_iProps.put(ImportKeys.USE_VALIDATE_LIMIT, _validateLimitPanel.getValidateLimitCheckBox().isSelected());
			// The spin box value is stored as returned, an Object, without conversion.
			_iProps.put(ImportKeys.VALIDATE_LIMIT, _validateLimitPanel.getValidateLimitSpinBox().getValue());
			_iProps.put(ImportKeys.IS_COPY_LOG, _copyLogCmp.isSelected());
			_iProps.put(ImportKeys.IS_COPY_BAD, _copyBadCmp.isSelected());
			// Drop-bad-and-log is always saved as false from this page.
			_iProps.put(ImportKeys.IS_DROP_BAD_AND_LOG, false);

			_iProps.put(ImportKeys.USE_REJECT_LIMIT, _rejectLimitPanel.getRejectLimitCheckBox().isSelected());
			_iProps.put(ImportKeys.REJECT_LIMIT, _rejectLimitPanel.getRejectLimitSpinBox().getValue());

			// Indices, not labels, are saved; see the order of the option arrays.
			_iProps.put(ImportKeys.TRIM, _trimCmp.getSelectedIndex());
			_iProps.put(ImportKeys.NULL_ROWS, _nullRowsCmp.getSelectedIndex());
			_iProps.put(ImportKeys.CONVERSION_ERRORS, _conversionErrorsCmp.getSelectedIndex());
			_iProps.put(ImportKeys.MISSING_FIELDS, _missingFieldsCmp.getSelectedIndex());
			_iProps.put(ImportKeys.IS_BLANK_COLS, _blankColumnsCmp.isSelected());
			_iProps.put(ImportKeys.IS_TRUNCATE_COLS, _truncateColumnsCmp.isSelected());
		} else if (_loadMethodType == 2
				|| (_loadMethodType == 3)) {
			// Path and directory name are saved as shown, without any check against the database.
			_iProps.put(ImportKeys.DIRPATH, m_pathValue.getText());
			_iProps.put(ImportKeys.ORADIRNAME, (String) m_directoryValue.getSelectedItem());
			// A file panel's directory is saved only when that panel's file is enabled; otherwise
			// only its USE flag is set to false and any earlier directory value is left in place.
			if (m_importBadFileOraPanel.isUseFileEnabled()) {
				_iProps.put(ImportKeys.ORABADDIRNAME, ((JComboBox) m_importBadFileOraPanel.getDirectoryValue())
						.getSelectedItem());
				_iProps.put(ImportKeys.USEBADFILE, true);
			} else {
				_iProps.put(ImportKeys.USEBADFILE, false);
			}
			if (m_importLogFileOraPanel.isUseFileEnabled()) {
				_iProps.put(ImportKeys.ORALOGDIRNAME, ((JComboBox) m_importLogFileOraPanel.getDirectoryValue())
						.getSelectedItem());
				_iProps.put(ImportKeys.USELOGFILE, true);
			} else {
				_iProps.put(ImportKeys.USELOGFILE, false);
			}
			if ( m_importDiscardFileOraPanel.isUseFileEnabled()) {
				_iProps.put(ImportKeys.ORADISCARDDIRNAME, ((JComboBox) m_importDiscardFileOraPanel.getDirectoryValue())
						.getSelectedItem());
				_iProps.put(ImportKeys.USEDISCARDFILE, true);
			} else {
				_iProps.put(ImportKeys.USEDISCARDFILE, false);
			}
		} else {
			// SQLLDR

			if (_loadMethodType == 4) {
				// The directory is saved before it is validated, so a failed check still leaves
				// the typed value in the properties; a blank entry skips the check.
				String dir = m_importBadFilePanel.getSelectedDirectory();
				_iProps.put(ImportKeys.BADDIRNAME, dir);
				if (dir != null && dir.trim().length() > 0) {
					String errMsg = validateDirectory(dir, ImportResources.getString("BAD_FILE_DIR")); //$NON-NLS-N$
					if (errMsg != null) {
						throw new TraversalException(errMsg);
					}
				}

				dir = m_importLogFilePanel.getSelectedDirectory();
				_iProps.put(ImportKeys.LOGDIRNAME, dir);
				if (dir != null && dir.trim().length() > 0) {
					String errMsg = validateDirectory(dir, ImportResources.getString("LOG_FILE_DIR")); //$NON-NLS-N$
					if (errMsg != null)
						throw new TraversalException(errMsg);
				}

				// GENDIR is first set to the panel's directory, then overwritten below with
				// whichever directory the radios choose, so with the input-directory radio it ends
				// up as m_inputFileDir.
				_iProps.put(ImportKeys.USEGENDIR, m_saveInGenDirRadio.isSelected());
				dir = m_importGenFilesPanel.getSelectedDirectory();
				_iProps.put(ImportKeys.GENDIR, dir);
				_iProps.put(ImportKeys.FILEOUTNEWLINE, (String) m_outputComboBox.getSelectedItem());

				// The chosen location is validated, which may pop up a dialog offering to create
				// it; any message becomes the TraversalException text.
				String errMsg = validateDirectory((m_saveInGenDirRadio.isSelected()) ? dir : m_inputFileDir,
						DataImportArb.getString("GENERATED_FILES_IN")); //$NON-NLS-N$
				_iProps.put(ImportKeys.GENDIR, (m_saveInGenDirRadio.isSelected()) ? dir : m_inputFileDir);
				if (errMsg != null)
					throw new TraversalException(errMsg);
			}
		}
		// The count is saved as raw text, without a numeric check.
		if (m_numChars != null) {
			_iProps.put(ImportKeys.CHARNUMCHARACTERS, m_numChars.getText());
		}

		// With the checkbox cleared, CHARSETVAL is blanked and IS_GENERATE_CHARSET is false
		// whatever the combo shows.
		if (m_charsetCheckBox != null && m_charsetCheckBox.isSelected()) {
			_iProps.put(ImportKeys.CHARSETVAL, m_charsetComboBox.getSelectedItem());
			_iProps.put(ImportKeys.IS_GENERATE_CHARSET, true);
		} else {
			_iProps.put(ImportKeys.CHARSETVAL, "");
			_iProps.put(ImportKeys.IS_GENERATE_CHARSET, false);
		}

	}

	/**
	 * Returns null when the directory is usable, otherwise a message naming dirDesc. Blank gives
	 * NO_DIR, an existing directory is checked for write access, and a plain file gives NOT_A_DIR.
	 * A missing path asks the user: on yes, mkdirs creates it and any missing parents and write
	 * access is checked, or INVALID_DIR is returned if creation fails; on no, VALIDATION_FAILED is
	 * returned. For example, a missing /tmp/out that the user agrees to create and that mkdirs
	 * makes returns null when writable.
	 */
	private String validateDirectory(String dirStr, String dirDesc) {

		if ((dirStr == null) || (dirStr.trim().equals(""))) {
			return DataImportArb.format("NO_DIR", dirDesc);
		} else {
			File dir = new File(dirStr);
			if (dir.isDirectory()) {
				return canWrite(dir);
			} else if (dir.isFile()) {
				return DataImportArb.format("NOT_A_DIR", dirStr, dirDesc);
			} else {
				// Path does not exist yet, so prompt to create the directory.
				if (MessageDialog.confirm(this, DataImportArb.format("CREATE_DIRS", dirStr, dirDesc), DataImportArb
						.getString("CONFIRM_CREATE_DIR"), null))
					if (dir != null && dir.mkdirs()) {
						return canWrite(dir);
					} else {
						return DataImportArb.format("INVALID_DIR", dirStr, dirDesc);
					}
				else
					return DataImportArb.format("VALIDATION_FAILED", dirStr, dirDesc);
			}
		}
	}

	/**
	 * Null means writable; otherwise NOT_WRITABLE with the path.
	 */
	private String canWrite(File dir) {
		return ((dir.canWrite()) ? null : DataImportArb.format("NOT_WRITABLE", dir.getPath()));
	}

	/**
	 * Lays out the page only while _init is false, so repeated visits reuse the same components
	 * until a load method change clears the flag.
	 */
	protected void build() {
		if (!_init) {
			// IS_CONFIGFILE must be set, since the cast unboxes it.
			_isConfigUsed = (Boolean) _iProps.get(ImportKeys.IS_CONFIGFILE);
			// Removing the old layout lets a rebuild replace it instead of stacking a second copy.
			removeAll();
			_init = true;
			this.setLayout(new BorderLayout());
			this.add(getMainPanel(), BorderLayout.CENTER);
			// Without a config file, a cart or OSS build saves the fresh defaults right away, such
			// as validate checked, trim index 2, null rows 1, conversion errors 1, missing fields
			// 0 and reject limit 0; onEntry then reads them back into the same controls, and any
			// exception thrown is discarded.
			if (_isConfigUsed == false && (_isOss || _isCart)) {
				try {
					onExit(m_ctx);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Creates new panels on every call, so fields that point at per-build components are replaced
	 * on each rebuild, while lazily created ones such as m_directoryValue and m_charsetComboBox
	 * are reused.
	 */
	protected JPanel getMainPanel() {
		_mainPanel = new JPanel(new GridBagLayout());
		_lowerPanel = new JPanel();
		_lowerPanel.setLayout(new GridBagLayout());
		JPanel genericOptions = new JPanel();

		genericOptions.setLayout(new GridBagLayout());

		// rowIndex is reset for each sub-panel; jpIndex counts rows of the validate section inside
		// _lowerPanel.
		int rowIndex;
		int jpIndex = 0;
		// row of the next component placed in genericOptions
		int panelIndex = 0;

		if (!_isCart && !_isOss) {
			_lowerPanel.setBorder(new TitledBorder(null, ImportResources.getString("EXTERNAL_TABLE_OPTIONS"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION, null, null)); //$NON-NLS-N$

			// Method types 2 and 3 get a server path, an Oracle directory combo and the three
			// Oracle directory file panels.
			if (_loadMethodType == 2 || (_loadMethodType == 3)) {

				rowIndex = 0;

				_lowerPanel.add(getPathLabel(), new GridBagConstraints(0, rowIndex, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 8, 0, 0), 0, 0));

				_lowerPanel.add(getPathValue(), new GridBagConstraints(1, rowIndex, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 8, 6, 0), 0, 0));

				// The list has to be loaded before getDirectoryValue and the file panels, which
				// are all built from it.
				m_dirList = getDirectories();

				_lowerPanel.add(getDirectoryLabel(), new GridBagConstraints(0, ++rowIndex, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 8, 0, 0), 0, 0));

				_lowerPanel.add(getDirectoryValue(), new GridBagConstraints(1, rowIndex, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 8, 6, 0), 0, 0));

				m_importLogFileOraPanel = new ImportLogFileOraPanel(true, m_dirList);
				_lowerPanel.add(m_importLogFileOraPanel, new GridBagConstraints(0, ++rowIndex, 2, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 8), 0, 0));

				// End Log Panel

				_lowerPanel.add(Box.createHorizontalBox(), new GridBagConstraints(2, rowIndex, 1, 3, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

				// Bad file panel
				m_importBadFileOraPanel = new ImportBadFileOraPanel(true, m_dirList);
				_lowerPanel.add(m_importBadFileOraPanel, new GridBagConstraints(0, ++rowIndex, 2, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 8), 0, 0));

				m_importDiscardFileOraPanel = new ImportDiscardFileOraPanel(true, m_dirList);
				_lowerPanel.add(m_importDiscardFileOraPanel, new GridBagConstraints(0, ++rowIndex, 2, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 8), 0, 0));

				Box expandPanel = Box.createHorizontalBox();
				// A width of 0 is GridBagConstraints.RELATIVE; with weightx 1.0 this empty box
				// soaks up the extra width so the controls stay on the left.
				_lowerPanel.add(expandPanel, new GridBagConstraints(2, 0, 0, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			} else {
				// The SQL*Loader layout replaces the border set above with its own title.
				_lowerPanel.setBorder(new TitledBorder(null, ImportResources.getString("SQLLDR_OPTIONS"),
						TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION, null, null)); //$NON-NLS-N$
				_lowerPanel.setLayout(new GridBagLayout());
				rowIndex = 0;

				// Log File Panel
				m_importLogFilePanel = new ImportLogFilePanel();
				_lowerPanel.add(m_importLogFilePanel, new GridBagConstraints(0, rowIndex, 3, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 8), 0, 0));
				// End Log Panel

				// Bad file panel
				m_importBadFilePanel = new ImportBadFilePanel();
				_lowerPanel.add(m_importBadFilePanel, new GridBagConstraints(0, ++rowIndex, 3, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 8), 0, 0));
				// End Bad File Panel

				_lowerPanel.add(Box.createHorizontalBox(), new GridBagConstraints(1, 0, 0, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

				// Swing takes a component out of its old parent when it is added elsewhere, so the
				// later add of _lowerPanel into genericOptions decides where it finally sits.
				_mainPanel.add(_lowerPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

				// insert in case of sqlloader
				// new components
				m_genDirsLabel = new JLabel();
				m_genDirsGroup = new ButtonGroup();

				m_genDirsLabel.setText(DataImportArb.getString("GENERATED_FILES_IN"));
				// The input directory is the canonical path cut at its last separator; for example
				// /home/u/data/emp.csv gives /home/u/data.
				String filename = m_file.getName();
				String inputFileDir = "filename";
				try {
					inputFileDir = new File(filename).getCanonicalPath();
				} catch (IOException e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
				m_inputFileDir = inputFileDir.substring(0, inputFileDir.lastIndexOf(File.separator));

				m_saveInInputDirRadio = new JRadioButton();
				m_saveInInputDirRadio.setText(DataImportArb.format("SAVE_IN_INPUT_DIR", m_inputFileDir));
				m_saveInInputDirRadio.setToolTipText(DataImportArb.getString("SAVE_IN_INPUT_DIR_TIP"));
				// Choosing the input directory disables the generated-files directory panel.
				m_saveInInputDirRadio.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						m_importGenFilesPanel.setEnabled(!m_saveInInputDirRadio.isSelected());
					}
				});

				m_genDirsGroup.add(m_saveInInputDirRadio);

				m_saveInGenDirRadio = new JRadioButton();
				m_saveInGenDirRadio.setText(ImportResources.getString("SAVE_IN_GEN_DIR")); //$NON-NLS-N$
				m_saveInGenDirRadio.setToolTipText(DataImportArb.getString("SAVE_IN_GEN_DIR_TIP"));
				// Choosing a separate directory enables that panel.
				m_saveInGenDirRadio.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						m_importGenFilesPanel.setEnabled(m_saveInGenDirRadio.isSelected());
					}
				});

				m_genDirsGroup.add(m_saveInGenDirRadio);

				m_importGenFilesPanel = new ImportGenFilesPanel();

				// Radio choice and directory are restored from USEGENDIR and GENDIR.
				boolean isGenDir = _iProps.getValueBoolean(ImportKeys.USEGENDIR);
				String genDir = (String) _iProps.get(ImportKeys.GENDIR);
				if (isGenDir) {
					m_saveInGenDirRadio.setSelected(true);
					m_importGenFilesPanel.setCurrentDirectory(genDir);
				} else {
					m_saveInInputDirRadio.setSelected(true);
				}

				// setSelected does not fire the radio ActionListeners, so the panel's enabled
				// state is set here by hand.
				m_importGenFilesPanel.setEnabled(m_saveInGenDirRadio.isSelected());

				_lowerPanel.add(m_genDirsLabel, new GridBagConstraints(0, ++rowIndex, 3, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(16, 0, 0, 8), 0, 0));
				_lowerPanel.add(m_saveInInputDirRadio, new GridBagConstraints(0, ++rowIndex, 3, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 8), 0, 0));

				_lowerPanel.add(m_saveInGenDirRadio, new GridBagConstraints(0, ++rowIndex, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 8), 0, 0));
				_lowerPanel.add(m_importGenFilesPanel, new GridBagConstraints(1, rowIndex, 2, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 8), 0, 0));

				// output file panel
				_lowerPanel.add(new JLabel(ImportResources.getString("GENERATED_FILE_NEWLINE")), //$NON-NLS-N$
						new GridBagConstraints(0, ++rowIndex, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.BOTH, new Insets(16, 0, 0, 8), 0, 0));

				// Record terminator combo, filled from the properties in onEntry.
				_lowerPanel.add(getOutputNewline(), new GridBagConstraints(2, rowIndex, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(16, 0, 6, 8), 0, 0));

			}
		} else {
			//validate
			_lowerPanel.setBorder(new TitledBorder(null, DataImportArb.getString("VALIDATE_EXTERNAL_TABLE_OPTIONS"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION, null, null)); //$NON-NLS-N$
			// The limit panel is set up before its checkbox and spin box are taken out and placed
			// in this layout.
			_validateLimitPanel = new ValidateLimitPanel();		
			_validateLimitPanel.initValidateLimit();
			_validateLimitPanel.onEntry();
			// Validate checkbox at row 0, limit controls in a nested panel on the next row, then
			// the two copy options indented by 16 pixels.
			_lowerPanel.add(getUseValidateCmp(), new GridBagConstraints(0, jpIndex, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 8, 0, 0), 0, 0));
			
			rowIndex=0;
			_validateCmpPanel = new JPanel(new GridBagLayout());
			_validateCmpPanel.add(_validateLimitPanel.getValidateLimitCheckBox(), new GridBagConstraints(0, rowIndex,
					1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
			_validateCmpPanel.add(_validateLimitPanel.getValidateLimitSpinBox(), new GridBagConstraints(1, rowIndex, 1,
					1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
			_validateCmpPanel.add(Box.createHorizontalBox(), new GridBagConstraints(2, rowIndex, 2, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			_lowerPanel.add(_validateCmpPanel, new GridBagConstraints(0, ++jpIndex, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
					8, 8, 0, 0), 0, 0));

			_lowerPanel.add(getCopyLogCmp(), new GridBagConstraints(0, ++jpIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 16, 0, 0), 0, 0));

			// Weights of 1 on the last row push the validate section to the top left.
			_lowerPanel.add(getCopyBadCmp(), new GridBagConstraints(0, ++jpIndex, 1, 1, 1D, 1D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 16, 8, 0), 0, 0));
			Box expandPanel = Box.createHorizontalBox();
			_lowerPanel.add(expandPanel, new GridBagConstraints(2, jpIndex, 0, 1, 1.0D, 1D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			rowIndex = 0;
			JPanel rejectOptions = new JPanel(new GridBagLayout());
			rejectOptions.setBorder(new TitledBorder(null, DataImportArb.getString("REJECT_OPTIONS"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION, null, null)); //$NON-NLS-N$
			rejectOptions.setLayout(new GridBagLayout());

			_rejectLimitPanel = new RejectLimitPanel();
			
			// Reject limit starts at 0 until onEntry restores the stored value.
			_rejectLimitPanel.setRejectLimit(0);
			JPanel rejectCmpPanel = new JPanel(new GridBagLayout());
			rejectCmpPanel.add(_rejectLimitPanel.getRejectLimitCheckBox(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			rejectCmpPanel.add(_rejectLimitPanel.getRejectLimitSpinBox(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(0, 8, 0, 0), 0, 0));
			rejectCmpPanel.add(Box.createHorizontalBox(),new GridBagConstraints(2, 0, 0, 1, 1.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.BOTH,new Insets(0, 0, 0, 0), 0, 0));
			rejectOptions.add(rejectCmpPanel, new GridBagConstraints(0, rowIndex, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 8, 0, 0),0, 0));

			rejectOptions.add(getNullRowsLabel(), new GridBagConstraints(0, ++rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 8, 0, 0), 0, 0));
			rejectOptions.add(getNullRowsCmp(), new GridBagConstraints(1, rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(8, 8, 6, 0), 0, 0));
			rejectOptions.add(getConversionErrorsLabel(), new GridBagConstraints(0, ++rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 8, 0, 0), 0, 0));
			rejectOptions.add(getConversionErrorsCmp(), new GridBagConstraints(1, rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(8, 8, 6, 0), 0, 0));
			rejectOptions.add(getMissingFieldsLabel(), new GridBagConstraints(0, ++rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 8, 0, 0), 0, 0));
			rejectOptions.add(getMissingFieldsCmp(), new GridBagConstraints(1, rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(8, 8, 6, 0), 0, 0));
			rejectOptions.add(Box.createHorizontalBox(), new GridBagConstraints(2, 0, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			
			JPanel fieldOptions = new JPanel(new GridBagLayout());
			fieldOptions.setBorder(new TitledBorder(null, DataImportArb.getString("FIELD_OPTIONS"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION, null, null)); //$NON-NLS-N$
			fieldOptions.setLayout(new GridBagLayout());

			rowIndex = 0;
			fieldOptions.add(getBlankColumnsCmp(), new GridBagConstraints(0, rowIndex, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 8, 0, 0), 0, 0));
			fieldOptions.add(getTruncateColumnsCmp(), new GridBagConstraints(0, ++rowIndex, 2, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 8, 0, 0), 0, 0));
			fieldOptions.add(getTrimLabel(), new GridBagConstraints(0, ++rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 8, 0, 0), 0, 0));
			fieldOptions.add(getTrimCmp(), new GridBagConstraints(1, rowIndex, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 6, 0), 0, 0));
			fieldOptions.add(Box.createHorizontalBox(),new GridBagConstraints(2, 0, 0, 1, 1.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.BOTH,new Insets(0, 0, 0, 0), 0, 0));
			
			Box vb = Box.createVerticalBox();
			// This increments panelIndex to 1, which sets where genericOptions rows start below;
			// the vertical box with a height of 0 (RELATIVE) and weighty 1.0 absorbs the extra
			// height.
			fieldOptions.add(vb, new GridBagConstraints(0, ++panelIndex, 1, 0, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			// Only cart sources get a load method combo; OSS selects the list of new-table
			// methods, otherwise existing-table methods are offered.
			if (_isCart) {
				JPanel opts = new JPanel(new GridBagLayout());
				opts.setLayout(new GridBagLayout());
				JLabel label = new JLabel();
				label.setText(DataImportArb.getString("METHOD_LABEL"));
				_loadMethodModel = new DefaultComboBoxModel<String>(_isOss ? ImportDataFormat.getDwcsNewLoadMethods(true)
						: ImportDataFormat.getDwcsExistingLoadMethods(true));
				_loadMethod = new JComboBox<String>(_loadMethodModel);
				// The default is selected before the listener is attached, so this first selection
				// does not call changeLoadMethod.
				_loadMethod.setSelectedItem(ImportDataFormat.getDefaultDwcsNewMethod(true));
				label.setLabelFor(_loadMethod);				
				opts.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 6, 0, 8), 0, 0));
				opts.add(_loadMethod, new GridBagConstraints(1, 0, 1, 1, 0.1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
				ItemListener loadMethodListener = new ItemListener() {

					public void itemStateChanged(ItemEvent e) {
						// 1 is ItemEvent.SELECTED; deselection events are ignored so each change
						// calls changeLoadMethod once.
						if (e.getStateChange() == 1) {
							changeLoadMethod(ImportDataFormat.getLoadMethodType((String)_loadMethodModel.getSelectedItem()));
						}
					}
				};
				_loadMethod.addItemListener(loadMethodListener);
				// Rows worked through for cart: the instructions take row 1, the method combo row
				// 2, field and reject options share row 3 and the validate section row 4; for OSS
				// alone they are rows 1 and 2.
				genericOptions.add(createInstructions(), new GridBagConstraints(0, panelIndex++, 2, 1, 0.0, 0., GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(8, 0, 16, 0), 0, 0));
				genericOptions.add(opts, new GridBagConstraints(0, panelIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 16, 0), 0, 0));
			}
			genericOptions.add(fieldOptions, new GridBagConstraints(0, panelIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 16, 0), 0, 0));
			genericOptions.add(rejectOptions, new GridBagConstraints(1, panelIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 16, 16, 0), 0, 0));
			genericOptions.add(_lowerPanel, new GridBagConstraints(0, ++panelIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 16, 0), 0, 0));
		}

		// Generic options appear in every layout.
		JPanel genericOptions2 = new JPanel(new GridBagLayout());
		genericOptions2.setBorder(new TitledBorder(null, ImportResources.getString("GENERIC_OPTIONS"),
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION, null, null)); //$NON-NLS-N$
		genericOptions2.setLayout(new GridBagLayout());

		rowIndex = 0;
		// The character count is only offered outside cart and OSS, which is why m_numChars stays
		// null there.
		if ((_isCart||_isOss)==false) {
			JLabel numChars = new JLabel(ImportResources.getString("NUMBER_OF_CHARACTERS"));
			genericOptions2.add(numChars, new GridBagConstraints(0, ++rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(6, 8, 0, 8), 0, 0));

			genericOptions2.add(getNumChars(), new GridBagConstraints(1, rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(8, 8, 6, 8), 0, 0));
		}
		// getCharsetCheckBox makes a new checked box, but the lines below clear it and disable the
		// combo; onEntry then applies IS_GENERATE_CHARSET.
		genericOptions2.add(getCharsetCheckBox(), new GridBagConstraints(0, ++rowIndex, 2, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 8, 6, 0), 0, 0));
		m_charsetLabel = new JLabel(ImportResources.getString("FILE_CHARSET"));
		genericOptions2.add(m_charsetLabel, new GridBagConstraints(0, ++rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 26, 0, 0), 0, 0));

		genericOptions2.add(getCharsetComboBox(), new GridBagConstraints(1, rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(2, 8, 6, 8), 0, 0));

		m_charsetCheckBox.setSelected(false);
		m_charsetComboBox.setEnabled(false);
		m_charsetLabel.setEnabled(false);

		genericOptions2.add(Box.createHorizontalBox(), new GridBagConstraints(2, rowIndex, 0, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// Outside cart and OSS, panelIndex is still 0 here, so _lowerPanel takes row 1, the
		// generic group row 2 and the vertical filler row 3.
		if ((_isCart||_isOss)==false) {
			genericOptions.add(_lowerPanel, new GridBagConstraints(0, ++panelIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 16, 0), 0, 0));
		}
		genericOptions.add(genericOptions2, new GridBagConstraints(0, ++panelIndex, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 16, 0), 0, 0));
		Box hb = Box.createHorizontalBox();
		// Empty horizontal box in column 2 that takes the spare width of genericOptions.
		genericOptions.add(hb, new GridBagConstraints(2, 0, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		Box vb2 = Box.createVerticalBox();
		genericOptions.add(vb2, new GridBagConstraints(0, ++panelIndex, 1, 0, 0, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// All options sit in row 1 of the main panel with full weight so they fill the page.
		_mainPanel.add(genericOptions, new GridBagConstraints(0, 1, 1, 2, 1D, 1D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));	
		return _mainPanel;
	}

	/**
	 * Path comes from DIRPATH when stored, otherwise the parent of the file's canonical name, for
	 * example /data/in/emp.csv gives /data/in; a name without a separator gives "unknown".
	 */
	private void setDefaultPath() {
		String pathStr = null;
		String path = (String) _iProps.get(ImportKeys.DIRPATH);
		if (path != null) {
			pathStr = path;
		} else {
			String fileName = m_file.getCanonicalName();
			if (fileName != null && fileName.indexOf(File.separator) != -1) {
				String inputFileDir = fileName.substring(0, fileName.lastIndexOf(File.separator));
				pathStr = inputFileDir;
			} else {
				pathStr = "unknown";
			}
		}
		m_pathValue.setText(pathStr);
		m_myDir = pathStr;
	}

	/**
	 * Uses ORADIRNAME when stored. Otherwise it looks for a database directory whose path equals
	 * m_myDir and falls back to the ENTERNEWDIR text when none matches or the query cannot run.
	 */
	private void setDefaultDirectory() {
		String directory = (String) _iProps.get(ImportKeys.ORADIRNAME);
		String defDir = DataImportArb.getString("ENTERNEWDIR");
		if (directory != null)
			defDir = directory;
		else {
			DBObject dbo = (DBObject) _iProps.get(ImportKeys.DBOBJECT);
			ResultSet rs = null;

			// Windows drive paths are compared case-insensitively with a normalized backslash after the drive
			boolean backslash =false;
			// Drive paths are lower-cased and get a backslash after the colon when it is missing,
			// so C:data\in becomes c:\data\in; a path that already has c:\ is left alone.
			String myDir_modified = m_myDir;
			myDir_modified = myDir_modified.toLowerCase();
			if (m_myDir.toLowerCase().matches("^[a-z]:.*")){
				backslash=true;
				myDir_modified = myDir_modified.replaceFirst("^([a-z]:)([^\\\\])", "$1\\\\$2");
			}
			// The query runs only if the connection lock is granted; the finally block always
			// closes the result set and releases the lock.
			if (Connections.getInstance().lock(dbo.getConnectionName())) {
				try {
					rs = DBUtil
							.getInstance(dbo.getConnection())
							.executeQuery(
									"select DIRECTORY_NAME,DIRECTORY_PATH  from all_directories",
									Collections.EMPTY_MAP);
					while (rs.next()){
						String origDirName=rs.getString(1);
						String origDirPath=rs.getString(2);
						if (origDirPath!=null){
							// Drive-letter paths from the database get the same normalising so the
							// comparison ignores case; other paths must match exactly, and the
							// first match ends the loop.
							if (backslash) {
								origDirPath = origDirPath.toLowerCase().replaceFirst("^([a-z]:)([^\\\\])", "$1\\\\$2");
									if (origDirPath.equals(myDir_modified)) {
										defDir = origDirName;
										break;
									}
							}else{ 
								if (origDirPath.equals(m_myDir)) {
									defDir = origDirName;
									break;
								}
							}
						}
					}
				} catch (SQLException sqle) {
					// keep the default directory name
				} finally {
					DBUtil.closeResultSet(rs);
					Connections.getInstance().unlock(dbo.getConnectionName());
				}
			}
		}
		// The combo is editable, so a name that is not in the list still shows as the selection.
		m_directoryValue.setSelectedItem(defDir);
	}

	/**
	 * Returns directory names visible in all_directories, read under the connection lock; the
	 * vector is empty if the lock is refused and holds only the rows read so far if a SQLException
	 * occurs.
	 */
	public Vector<String> getDirectories() {
		ResultSet rs = null;
		Vector<String> dirVector = new Vector<String>();
		DBObject db = (DBObject) _iProps.get(ImportKeys.DBOBJECT);

		if (Connections.getInstance().lock(db.getConnectionName())) {
			try {
				rs = DBUtil.getInstance(db.getConnection()).executeQuery(
						"select DIRECTORY_NAME from all_directories", Collections.EMPTY_MAP);
				while (rs.next()) {
					dirVector.add(rs.getString(1));
				}
			} catch (SQLException sqle) {
				return dirVector;
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(db.getConnectionName());
			}
		}
		return dirVector;
	}

	/**
	 * Created once, with six record terminator labels in fixed order.
	 */
	protected Component getOutputNewline() {
		if (m_outputComboBox == null) {
			_recordTerminators = new String[] { DataToolsResources.getString("PLATFORM_DEFAULT"),
					DataToolsResources.getString("ENV_DEFAULT"), DataToolsResources.getString("IMPORT_FILE"),
					DataToolsResources.getString("LF"), DataToolsResources.getString("CRLF"),
					DataToolsResources.getString("CR") };
			m_outputComboBox = new JComboBox<String>(_recordTerminators);
		}
		return m_outputComboBox;
	}

	/**
	 * Created once with default text 4000 and a width of 4 columns.
	 */
	protected Component getNumChars() {
		if (m_numChars == null) {
			m_numChars = new JTextField("4000", 4);
		}
		return m_numChars;
	}

	/**
	 * Makes a new checkbox on each call; it starts checked, and its listener enables or disables
	 * the limit controls and both copy options to match.
	 */
	private Component getUseValidateCmp() {
		_useValidateCmp = new JCheckBox();
		ResourceUtils.resButton(_useValidateCmp, DataImportArb.getString("VALIDATE"));
		_useValidateCmp.setToolTipText(DataImportArb.getString("VALIDATE_TIP"));
		_useValidateCmp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox cb = (JCheckBox) e.getSource();
				_validateLimitPanel.getValidateLimitCheckBox().setEnabled(cb.isSelected());
				_validateLimitPanel.getValidateLimitSpinBox().setEnabled(cb.isSelected());
				_copyLogCmp.setEnabled(cb.isSelected());
				_copyBadCmp.setEnabled(cb.isSelected());
			}
		});
		_useValidateCmp.setSelected(true);			
		return _useValidateCmp;
	}

	/**
	 * Read-only, transparent and unfocusable, so the text reads as a label and is skipped by
	 * keyboard focus.
	 */
	private JTextPane createInstructions() {
		JTextPane instructionsCmp = new JTextPane();
		instructionsCmp.setText(DataImportArb.getString("OPTIONS_DBMS_CLOUD_INSTR"));
		instructionsCmp.setEditable(false);
		instructionsCmp.setOpaque(false);
		instructionsCmp.setRequestFocusEnabled(false);
		instructionsCmp.setFocusable(false);
		return instructionsCmp;
	}

	/**
	 * New checkbox each build; onExit saves it as IS_COPY_LOG.
	 */
	private Component getCopyLogCmp() {
		_copyLogCmp = new JCheckBox();
		ResourceUtils.resButton(_copyLogCmp, DataImportArb.getString("COPY_LOG"));
		_copyLogCmp.setToolTipText(DataImportArb.getString("COPY_LOG_TIP"));
		return _copyLogCmp;
	}

	/**
	 * New checkbox each build; onExit saves it as IS_COPY_BAD.
	 */
	private Component getCopyBadCmp() {
		_copyBadCmp = new JCheckBox();
		ResourceUtils.resButton(_copyBadCmp, DataImportArb.getString("COPY_BAD"));
		_copyBadCmp.setToolTipText(DataImportArb.getString("COPY_BAD_TIP"));
		return _copyBadCmp;
	}

	private Component getDropBadAndLogCmp() {
		_dropBadAndLogCmp = new JCheckBox();
		ResourceUtils.resButton(_dropBadAndLogCmp, DataImportArb.getString("DROP_BAD_LOG"));
		_dropBadAndLogCmp.setToolTipText(DataImportArb.getString("DROP_BAD_LOG_TIP"));
		return _dropBadAndLogCmp;
	}
	
	/**
	 * setLabelFor links the label to the trim combo for mnemonics and accessibility.
	 */
	private JLabel getTrimLabel() {
		_trimLabel = new JLabel(DataImportArb.getString("TRIM_SPACES"));
		_trimLabel.setToolTipText(DataImportArb.getString("TRIM_SPACES_TIP"));
		_trimLabel.setLabelFor(_trimCmp);
		return _trimLabel;
	}

	/**
	 * Default index 2, the RTRIM entry.
	 */
	private Component getTrimCmp() {
		_trimCmp.setSelectedIndex(2);
		return _trimCmp;
	}

	/**
	 * Saved as IS_BLANK_COLS.
	 */
	private Component getBlankColumnsCmp() {			
		_blankColumnsCmp = new JCheckBox();
		ResourceUtils.resButton(_blankColumnsCmp, DataImportArb.getString("BLANK_COLUMNS"));
		_blankColumnsCmp.setToolTipText(DataImportArb.getString("BLANK_COLUMNS_TIP"));
		return _blankColumnsCmp;
	}

	/**
	 * Saved as IS_TRUNCATE_COLS.
	 */
	private Component getTruncateColumnsCmp() {
		_truncateColumnsCmp = new JCheckBox();
		ResourceUtils.resButton(_truncateColumnsCmp, DataImportArb.getString("TRUNCATE_COLUMNS"));
		_truncateColumnsCmp.setToolTipText(DataImportArb.getString("TRUNCATE_COLUMNS_TIP"));
		return _truncateColumnsCmp;
	}

	private JLabel getNullRowsLabel() {
		_nullRowsLabel = new JLabel(DataImportArb.getString("NULL_LINES"));
		_nullRowsLabel.setToolTipText((DataImportArb.getString("NULL_LINES_TIP")));
		_nullRowsLabel.setLabelFor(_nullRowsCmp);
		return _nullRowsLabel;
	}

	/**
	 * Default index 1, the ACCEPT entry.
	 */
	private Component getNullRowsCmp() {
		_nullRowsCmp.setSelectedIndex(1);
		return _nullRowsCmp;
	}

	private JLabel getConversionErrorsLabel() {
		_conversionErrorsLabel = new JLabel(DataImportArb.getString("CONVERSION_ERRORS"));
		_conversionErrorsLabel.setToolTipText(DataImportArb.getString("CONVERSION_ERRORS_TIP"));
		_conversionErrorsLabel.setLabelFor(_conversionErrorsCmp);
		return _conversionErrorsLabel;
	}

	/**
	 * Default index 1, the REJECT_ROW entry.
	 */
	private Component getConversionErrorsCmp() {
		_conversionErrorsCmp.setSelectedIndex(1);
		return _conversionErrorsCmp;
	}


	private JLabel getMissingFieldsLabel() {
		_missingFieldsLabel = new JLabel(DataImportArb.getString("MISSING_FIELDS"));
		_missingFieldsLabel.setToolTipText(DataImportArb.getString("MISSING_FIELDS_TIP"));
		_missingFieldsLabel.setLabelFor(_missingFieldsCmp);
		return _missingFieldsLabel;
	}

	/**
	 * Default index 0, the SET_NULL entry.
	 */
	private Component getMissingFieldsCmp() {
		_missingFieldsCmp.setSelectedIndex(0);
		return _missingFieldsCmp;
	}

	protected Component getTrim() {
		if (m_numChars == null) {
			m_numChars = new JTextField("4000", 4);
		}
		return m_numChars;
	}

	/**
	 * Makes a new checkbox on each call; its listener enables the charset combo and label only
	 * while it is checked.
	 */
	protected Component getCharsetCheckBox() {
		m_charsetCheckBox = new JCheckBox();
		m_charsetCheckBox.setSelected(true);
		m_charsetCheckBox.setText(ImportResources.getString("GEN_FILE_CHARSET")); //$NON-NLS-N$
		m_charsetCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox cb = (JCheckBox) e.getSource();
				m_charsetComboBox.setEnabled(cb.isSelected());
				m_charsetLabel.setEnabled(cb.isSelected());
			}
		});
		return m_charsetCheckBox;
	}

	/**
	 * Built once: a blank first entry followed by the NLS charsets that pass validCharSet, kept
	 * sorted by insertion with duplicates dropped.
	 */
	protected Component getCharsetComboBox()
	{
		if (m_charsetComboBox == null)
		{
			m_charsetComboBox = new JComboBox<Object>();
			m_charsetComboBox.addItem("");
			// Each name goes before the first entry that sorts after it; for example, with "",
			// AL32UTF8 and WE8ISO8859P1 present, UTF8 sorts after the first two and before
			// WE8ISO8859P1, so it lands at index 2.
			for (Enumeration charSetNameEnum = 
				NLSLocale.getInstance().enumNLSCharsets(); 
				charSetNameEnum.hasMoreElements();)
			{
				String charSetName = 
					charSetNameEnum.nextElement().toString();
				if (validCharSet(charSetName))
				{
					if ( m_charsetComboBox.getItemCount() == 0)
					{
						m_charsetComboBox.addItem(charSetName);
					}
					else
					{
						boolean inserted = false;
						for (int i = 0; i < m_charsetComboBox.getItemCount(); i++)
						{
							if (charSetName.compareTo
								(m_charsetComboBox.getItemAt(i).toString()) < 0)
							{
								m_charsetComboBox.insertItemAt(charSetName, i);
								inserted = true;
								break;
							}
							else
							{
								// An equal entry means the name is already listed, so it is marked
								// as handled and not added again.
								if ( charSetName.compareTo
									( m_charsetComboBox.getItemAt(i).toString() ) == 0)
								{
									inserted = true;
									break;
								}
							}
						}
						// A name that sorts after every entry is appended at the end.
						if (!inserted)
						{
							m_charsetComboBox.addItem(charSetName);
						}
					}
				}
			}

			// Default is UTF8 with no data format, otherwise the NLS name for the format's
			// encoding; the combo is editable so a charset that is not listed can be typed.
			String currentDefault = 
				(m_dataFormat == null) 
				? // by default use UTF8
					"UTF8"
					: 
					NLSLocale.getInstance().getNLSCharset
					(m_dataFormat.getEncoding());
				m_charsetComboBox.setSelectedItem(currentDefault);
				m_charsetComboBox.setEditable(true);
		}
		return m_charsetComboBox;
	}

	/**
	 * Rejects exactly these five charset names from the list; every other name is accepted.
	 */
	private static boolean validCharSet( String charSetName )
	{
		if ( charSetName.equals("AL16UTF16LE") ||
			charSetName.equals("ISO2022-CN") ||
			charSetName.equals("ISO2022-JP") ||
			charSetName.equals("ISO2022-KR") ||
			charSetName.equals("HZ-GB-2312")) 
		{
			return false;
		}
		return true;
	}

	/**
	 * Shows the panel in a bare dialog with no wizard context, so neither onEntry nor build runs
	 * and nothing is laid out.
	 */
	public static void main(String[] args) {
		JDialog jd = new JDialog();
		jd.add(new ExternalOptions());
		jd.pack();
		jd.setLocationRelativeTo(null);
		jd.setVisible(true);
	}

	/**
	 * Created once and reused on rebuilds.
	 */
	protected JLabel getPathLabel() {
		if (m_pathLabel == null) {
			m_pathLabel = new JLabel();
			m_pathLabel.setText(ImportResources.getString("SERVER_SIDE_PATH"));
		}
		return m_pathLabel;
	}

	/**
	 * Created once with empty text; setDefaultPath fills it on entry.
	 */
	protected JTextField getPathValue() {
		if (m_pathValue == null) {
			m_pathValue = new JTextField();
			m_pathValue.setText("");
		}
		return m_pathValue;
	}

	protected JLabel getDirectoryLabel() {
		if (m_directoryLabel == null) {
			m_directoryLabel = new JLabel();
			m_directoryLabel.setText(ImportResources.getString("ORACLE_DIRECTORY_NAME"));
		}
		return m_directoryLabel;
	}

	/**
	 * Created once from the m_dirList in place at first use and made editable so that any
	 * directory name can be typed.
	 */
	protected JComboBox getDirectoryValue() {
		if (m_directoryValue == null) {
			m_directoryValue = new JComboBox<String>(m_dirList);
			m_directoryValue.setEditable(true);

		}
		return m_directoryValue;
	}
}
