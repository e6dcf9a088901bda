/*
 * Holds the import wizard's file-format settings on top of BaseDataFormat, and maps load-method
 * codes to display names. Most settings are plain fields: preview and load limits, skipped rows,
 * maximum length, the NLS numeric flag and the worksheet. Preview-limit, skip and header-location
 * support, and the header location itself, are read from _options cast to IImportFormatOptions.
 * Static helpers choose which load methods to offer, and which default to use, for new, existing,
 * cloud and DWCS tables. Two pairs of methods render the settings plus an ImportProperties map,
 * either as a Swing tree or as text through ImportSummary. initConfigOptions and
 * saveFormatPreferences read and write the same wizard keys, but only when _usage is
 * IMPORT_WIZARD.
 */
package oracle.dbtools.raptor.data.core;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.readers.IImportFormatOptions;
import oracle.dbtools.raptor.datatools.DataToolsArb;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.utils.IConfig;
import oracle.ide.panels.TraversableContext;

/**
 * Every method that reads header location, preview-limit or skip support casts _options to
 * IImportFormatOptions, so those calls throw ClassCastException when _options is any other options
 * type.
 */
public class ImportDataFormat extends BaseDataFormat {

	/**
	 * Codes stored through IImportFormatOptions.setHeaderLocation. isHeaderAfter treats only 0 as
	 * after, so any other stored value reads as before.
	 */
	static final public int HEADER_AFTER_SKIP = 0;
	static final public int HEADER_BEFORE_SKIP = 1;

	// Load methods
	static final public int METHOD_INSERT_EXEC  =0;
	/**
	 * Integer codes for the load methods. The LOAD_METHOD entry of ImportProperties holds one of
	 * these, and getLoadMethodName and getLoadMethodType convert between codes and the display
	 * names below.
	 */
	static final public int METHOD_INSERT_SCRIPT=1;
	static final public int METHOD_EXTERNAL_TABLE=2;
	static final public int METHOD_STAGING_EXTERNAL_TABLE=3;
	static final public int METHOD_SQLLDR=4;
	/**
	 * No static array contains the cloud-load name; only the DWCS lists built in
	 * getDwcsExistingLoadMethods and getDwcsNewLoadMethods offer it.
	 */
	static final public int METHOD_CLOUD_LOAD=5;

	
	// Display names of the load methods
	public static String METHOD_INSERT_EXEC_NAME     = DataImportArb.getString("METHOD_INSERT_EXEC");
	/**
	 * Each name is resolved from DataImportArb once, at class initialisation, and the arrays below
	 * are built from these same strings. Because the fields are not final, reassigning one later
	 * leaves the arrays holding the earlier string, and the equals lookups then disagree with the
	 * lists.
	 */
	public static String METHOD_INSERT_SCRIPT_NAME   = DataImportArb.getString("METHOD_INSERT_SCRIPT");
	public static String METHOD_EXTERNAL_TABLE_NAME  = DataImportArb.getString("METHOD_EXTERNAL_TABLE");
	public static String METHOD_STAGING_EXTERNAL_TABLE_NAME = DataImportArb.getString("METHOD_STAGING_EXTERNAL_TABLE");
	public static String METHOD_SQLLDR_NAME			 = DataImportArb.getString("METHOD_SQLLDR");
	public static String METHOD_CLOUD_LOAD_NAME	 = DataImportArb.getString("METHOD_CLOUD_LOAD");

	
	/**
	 * Five names, everything except cloud load, are offered for a new table with direct load.
	 * EXISTING_METHODS drops the plain external-table name, so an existing table can use only the
	 * staging variant.
	 */
	public static  String[] NEW_METHODS = { METHOD_INSERT_EXEC_NAME, METHOD_INSERT_SCRIPT_NAME, METHOD_EXTERNAL_TABLE_NAME, METHOD_STAGING_EXTERNAL_TABLE_NAME, METHOD_SQLLDR_NAME};
	public static  String[] EXISTING_METHODS = { METHOD_INSERT_EXEC_NAME, METHOD_INSERT_SCRIPT_NAME, METHOD_STAGING_EXTERNAL_TABLE_NAME, METHOD_SQLLDR_NAME};


	/**
	 * getCloudLoadMethods builds its own one-element array with the same name instead of returning
	 * this one.
	 */
	public static String[] CLOUD_METHODS = { METHOD_SQLLDR_NAME};
	

	/**
	 * getFormats returns one of these three arrays, so the formats it reports always stay within
	 * the current format's family.
	 */
	private static String[] IMPORT_FORMATS_HSV = { HSV };

	private static String[] IMPORT_FORMATS_DELIMITED = { DELIMITED, CSV, TEXT };
	private static String[] IMPORT_FORMATS_EXCEL = { EXCEL, EXCELX };

	public static String LINE_TERMINATOR = "STANDARD";

	/**
	 * Suffixes appended to labels in the text summary; for example, the HEADER label followed by
	 * TRUE reads as the label then ": true".
	 */
	protected static String TRUE = ": true";
	protected static String FALSE = ": false";

	// Import preview dialog

	private boolean _usePreviewLimit;
	private int _previewLimit;
	private boolean _useLoadLimit;
	private int _loadLimit;
	/**
	 * Number of leading rows to skip. The summaries print the skip and header-location lines only
	 * when this is above 0.
	 */
	private int _skipRows;

	// Import business rules page

	private boolean _useMaxLength;
	/**
	 * Shared by getMaxLength and getPreviewCharactersLimit, so setting either value changes both.
	 */
	private int _maxLength;
	private boolean _useNlsNumeric;
	/**
	 * Appears in the summaries only when it is non-null and non-empty.
	 */
	private String _worksheet;
	
	private int _pageId=0;

	private boolean _isFileFragment=false;
	public ImportDataFormat(int usage, String format) {
		super(usage, format);
	}
	
	/**
	 * Goes through initConfigFormatOptions, which reloads only the base-class options from the
	 * global DBConfig. The wizard fields, such as the limits and the NLS flag, keep their values
	 * across a format change.
	 */
	public void setFormat(String format) {
		super.setFormat(format);
		initConfigFormatOptions();
	}

	/**
	 * With initOptions false, only the format string changes and every current option value stays.
	 */
	public void setFormat(String format, boolean initOptions, IConfig config) {
		super.setFormat(format);
		if (initOptions)
			initConfigFormatOptions(config);
	}
	
	public void setFormat(String format, IConfig config) {
		super.setFormat(format);
		initConfigFormatOptions(config);
	}

	/**
	 * Rebuilds the list on each call and stores it in the inherited _recordTerminators. The five
	 * localized choices come first, and a current _recTerm that is not among them is appended as a
	 * sixth entry. For example, a _recTerm of "|" yields six entries ending in "|", while the
	 * localized STANDARD text yields exactly five.
	 */
	public Vector<String> getRecordTerminators() {
		_recordTerminators = new Vector<String>();
		_recordTerminators.add(DataToolsArb.getString("STANDARD"));
		_recordTerminators.add(DataToolsArb.getString("LF"));
		_recordTerminators.add(DataToolsArb.getString("CRLF"));
		_recordTerminators.add(DataToolsArb.getString("CR"));
		_recordTerminators.add(DataToolsArb.getString("TERM_OTHER"));
		if (_recordTerminators.contains(_recTerm)) {
			return _recordTerminators;
		}
		_recordTerminators.add(_recTerm);
		return _recordTerminators;
 }

	/**
	 * Splits formats into two families. When the current format is delimited, CSV or text, only
	 * those three names match; otherwise only the two Excel names match. A null format counts as
	 * compatible in both branches.
	 */
	public boolean isCompatible(String format) {
		if (isDelimited() || isCsv() || isText()) {
			return format == null || format.equals(DELIMITED) || format.equals(CSV) || format.equals(TEXT);
		} else {
			return format == null || format.equals(EXCEL) || format.equals(EXCELX);
		}
	}

	public String getWorksneet() {
		return _worksheet;
	}

	public void setWorksheet(String worksheet) {
		_worksheet = worksheet;
	}

	public int getPageId() {
		return _pageId;
	}

	public void setPageId(int pageId) {
		_pageId = pageId;
	}
	// Import preview dialog

	public boolean isPreviewLimitSupported() {
		// Support is decided by the options object of the current format, not by this class.
		return ((IImportFormatOptions)_options).isPreviewLimitSupported();
	}
	
	public boolean getUsePreviewLimit() {
		return _usePreviewLimit;
	}

	public void setUsePreviewLimit(boolean use) {
		_usePreviewLimit = use;
	}

	public int getPreviewLimit() {
		return _previewLimit;
	}

	public void setPreviewLimit(int limit) {
		_previewLimit = limit;
	}

	public boolean getUseLoadLimit() {
		return _useLoadLimit;
	}

	public void setUseLoadLimit(boolean use) {
		_useLoadLimit = use;
	}


	public boolean getIsFileFragment() {
		return _isFileFragment;
	}

	public void setIsFileFragment(boolean isFileFragment) {
		this._isFileFragment = isFileFragment;
	}
	
	public int getLoadLimit() {
		return _loadLimit;
	}

	public void setLoadLimit(int limit) {
		_loadLimit = limit;
	}

	// Import business rules page

	public boolean getUseMaxLength() {
		return _useMaxLength;
	}

	public void setUseMaxLength(boolean use) {
		_useMaxLength = use;
	}

	public int getMaxLength() {
		return _maxLength;
	}

	public void setMaxLength(int maxLength) {
		_maxLength = maxLength;
	}
	
	/**
	 * Alias for the maximum length: reads the same field as getMaxLength.
	 */
	public int getPreviewCharactersLimit() {
		return _maxLength;
	}

	public void setPreviewCharactersLimit(int limit) {
		_maxLength = limit;
	}

	public boolean getUseNlsNumeric() {
		return _useNlsNumeric;
	}

	public void setUseNlsNumeric(boolean use) {
		_useNlsNumeric = use;
	}

	// Related to _skipRows

	public boolean isHeaderLocationSupported() {
		return ((IImportFormatOptions)_options).isHeaderLocationSupported();
	}

	/**
	 * The label order matches the codes: index 0 is AFTER (HEADER_AFTER_SKIP) and index 1 is
	 * BEFORE (HEADER_BEFORE_SKIP), so a selected index equals the code setHeaderLocation expects.
	 */
	public String[] getHeaderLocations() {
		return new String [] { DataToolsArb.getString("AFTER"), DataToolsArb.getString("BEFORE")};
	}

	public int getHeaderLocation() {
		return ((IImportFormatOptions)_options).getHeaderLocation();
	}

	public boolean isHeaderAfter() {
		return ((IImportFormatOptions)_options).getHeaderLocation() == HEADER_AFTER_SKIP;
	}

	/**
	 * Writes rather than reads: true stores HEADER_AFTER_SKIP and false stores HEADER_BEFORE_SKIP
	 * in the options object.
	 */
	public void isHeaderAfter(boolean after) {
		((IImportFormatOptions)_options).setHeaderLocation(after ? HEADER_AFTER_SKIP : HEADER_BEFORE_SKIP);
	}

	public void setHeaderLocation(int location) {
		((IImportFormatOptions)_options).setHeaderLocation(location);
	}

	public boolean isSkipSupported() {
		return ((IImportFormatOptions)_options).isSkipSupported();
	}

	/**
	 * The skip count is held in this object, while the header location that qualifies it lives in
	 * _options.
	 */
	public int getSkipRows() {
		return _skipRows;
	}

	public void setSkipRows(int skipRows) {
		_skipRows = skipRows;
	}

	// BaseDataFormat overriding
	public String[] getFormats() {
		// Excel and XLSX share one list and HSV gets a one-element list. Every other format falls
		// through to the delimited list.
		if (isExcel() || isExcelX())
			return IMPORT_FORMATS_EXCEL;
		else {
			if (isHSV()) {
				return IMPORT_FORMATS_HSV;
			}else {
				return IMPORT_FORMATS_DELIMITED;
			}
		}
	}

	// Helper method for conversion between integer and name
	public static int getLoadMethodType(String methodName) {
		// Compares against the display names in order. Any name that matches none of the first
		// five, including the SQL*Loader name itself, returns METHOD_SQLLDR. A null methodName
		// throws NullPointerException at the first equals.
		if (methodName.equals(METHOD_INSERT_EXEC_NAME))
			return METHOD_INSERT_EXEC;
		else if (methodName.equals(METHOD_INSERT_SCRIPT_NAME))
			return METHOD_INSERT_SCRIPT;
		else if (methodName.equals(METHOD_EXTERNAL_TABLE_NAME))
			return METHOD_EXTERNAL_TABLE;
		else if (methodName.equals(METHOD_STAGING_EXTERNAL_TABLE_NAME))
			return METHOD_STAGING_EXTERNAL_TABLE;
		else if (methodName.equals(METHOD_CLOUD_LOAD_NAME))
			return METHOD_CLOUD_LOAD;
		else
			return METHOD_SQLLDR;
	}

	// Helper method for conversion between integer and name
	public static String getLoadMethodName(int methodType) {
		// Inverse of getLoadMethodType. Every code not tested explicitly, for example 4 or 7,
		// yields the SQL*Loader name.
		if (methodType == METHOD_INSERT_EXEC)
			return METHOD_INSERT_EXEC_NAME;
		else if (methodType == METHOD_INSERT_SCRIPT)
			return METHOD_INSERT_SCRIPT_NAME;
		else if (methodType == METHOD_EXTERNAL_TABLE)
			return METHOD_EXTERNAL_TABLE_NAME;
		else if (methodType == METHOD_STAGING_EXTERNAL_TABLE)
			return METHOD_STAGING_EXTERNAL_TABLE_NAME;
		else if (methodType == METHOD_CLOUD_LOAD)
			return METHOD_CLOUD_LOAD_NAME;
		else
			return METHOD_SQLLDR_NAME;
	}

	// Helper method to get default index from preferences for a new table
	public static int getDefaultNewLoadMethod(boolean okdirectLoad) {
		// Load type preferred
		int def = DBConfig.getInstance().getInt("IMPORT_NEW_MODE");

		// The stored code is checked by display name against the list allowed for this case. For
		// example, a stored 2 (external table) with okdirectLoad false meets a list holding only
		// insert-exec and insert-script, so the result is METHOD_INSERT_EXEC. A stored 5 (cloud
		// load) always falls back, since neither list contains its name.
		String loadtype = getLoadMethodName(def);
		String[] newMethods = getNewLoadMethods(okdirectLoad);
		for (String method:newMethods) {
			if (method.equals(loadtype)) {
				return def;
			}
		}

		return METHOD_INSERT_EXEC;
	}

	// Helper method to get default index from preferences for an existing table
	public static int getDefaultExistingLoadMethod(boolean ok) {
		// Load type preferred
		int def = DBConfig.getInstance().getInt("IMPORT_EXISTING_MODE");

		// The stored preference is kept only when its display name is in the list returned by
		// getExistingLoadMethods(ok). Otherwise the result is METHOD_INSERT_EXEC.
		String loadtype = getLoadMethodName(def);
		// EXISTING_METHODS lacks the plain external-table name, so a stored 2 falls back to 0 even
		// when ok is true. A stored 3 survives only when ok is true.
		String[] newMethods = getExistingLoadMethods(ok);
		for (String method:newMethods) {
			if (method.equals(loadtype)) {
				return def;
			}
		}
		return METHOD_INSERT_EXEC;
	}

	// Default load method for the cloud
	public static int getDefaultCloudMethod(boolean ok) {
		// Ignores its argument and always returns cloud load.
		return METHOD_CLOUD_LOAD;
	}

	// Default load method for a new DWCS table
	public static int getDefaultDwcsNewMethod(boolean ok) {
		// The flag alone picks between cloud load and insert-exec; no preference is read here or
		// in the existing-table variant below.
		if(ok) return METHOD_CLOUD_LOAD;
		return METHOD_INSERT_EXEC;
	}

	// Default load method for an existing DWCS table
	public static int getDefaultDwcsExistingMethod(boolean okDWCS) {
		if (okDWCS) return METHOD_CLOUD_LOAD;
		return METHOD_INSERT_EXEC;
	}

	
	// Helper method to get new array of loadmethods...
	public static String[] getNewLoadMethods(boolean okdirectLoad) {
		// The direct-load branch returns the shared static array, so a caller that changes an
		// element changes it for every later caller. The other branch builds a fresh two-name
		// array on each call.
		if (okdirectLoad) {
			return NEW_METHODS;
		} else {
			return new String[] { METHOD_INSERT_EXEC_NAME, METHOD_INSERT_SCRIPT_NAME };
		}
	}

	
	// Helper method to get the valid load methods for an existing table
	public static String[] getExistingLoadMethods(boolean directLoad) {
		if (directLoad) {
			return EXISTING_METHODS;
		} else {
			return new String[] { METHOD_INSERT_EXEC_NAME, METHOD_INSERT_SCRIPT_NAME };
		}
	}

	
	// Helper method to get the valid load methods for the cloud
	public static String[] getCloudLoadMethods(boolean directLoad) {
	
			// Always returns a new one-element array holding the SQL*Loader name; directLoad is
			// not read.
			return new String[] { METHOD_SQLLDR_NAME };
	
	}

	
	// Helper method to get the valid load methods for an existing DWCS table
	public static String[] getDwcsExistingLoadMethods(boolean directLoad) {
			// For an existing DWCS table, direct load offers only cloud load. Otherwise the
			// choices are insert-exec, insert-script and SQL*Loader.
			if (directLoad) return new String[] { METHOD_CLOUD_LOAD_NAME};
				else return new String[] { METHOD_INSERT_EXEC_NAME, METHOD_INSERT_SCRIPT_NAME, METHOD_SQLLDR_NAME };
	}

	
	// Helper method to get new array of loadmethods...
	public static String[] getDwcsNewLoadMethods(boolean okdirectLoad) {
		// Unlike the existing-table list, a new DWCS table with direct load also offers the plain
		// external table.
		if (okdirectLoad)
			return new String[] { METHOD_CLOUD_LOAD_NAME, METHOD_EXTERNAL_TABLE_NAME };
		else
			return new String[] { METHOD_INSERT_EXEC_NAME, METHOD_INSERT_SCRIPT_NAME, METHOD_SQLLDR_NAME};
	}

	/**
	 * Builds a tree whose root names the format, with one child per setting that applies. Each
	 * section is guarded by a support check on _options or on this object, so the children vary by
	 * file type. writeFileFormat emits the same lines in the same order as text.
	 */
	public DefaultMutableTreeNode getFileFormatSummaryNode() {
		DefaultMutableTreeNode fileFormatNode = new DefaultMutableTreeNode(DataImportArb.getString("FILE_PROPERTIES") + ": " + getFormat() + " format");
		// Header
		if (isHeaderOptionSupported()) {
			fileFormatNode.add(ExtractListModel.getSummaryBooleanItem(ExtractResources.getString("HEADER"), _header));
		}
		// Skip
		if (getSkipRows() > 0) {
			// For example, _skipRows of 2 adds a SKIP line formatted with "2", followed by
			// AFTER_SKIP or BEFORE_SKIP when the options support a header location. With 0 rows
			// skipped, neither line appears.
			fileFormatNode.add(new DefaultMutableTreeNode(DataImportArb.format("SKIP", new Integer(getSkipRows()).toString())));
			if (isHeaderLocationSupported()) {
				if (isHeaderAfter())
					fileFormatNode.add(new DefaultMutableTreeNode(DataImportArb.getString("AFTER_SKIP")));
				else
					fileFormatNode.add(new DefaultMutableTreeNode(DataImportArb.getString("BEFORE_SKIP")));
			}
		}

		// Delimiter
		if (_options.isDelimiterSupported()) {
			fileFormatNode.add(new DefaultMutableTreeNode(ExtractResources.getString("DELIMITER") + ": " + _delimiter));
		}

		// Enclosures
		if (_options.isEnclosuresSupported()) {
			fileFormatNode.add(new DefaultMutableTreeNode(ExtractResources.getString("ENCLOSURE_LEFT") + ": " + _enclosureLeft));
			fileFormatNode.add(new DefaultMutableTreeNode(ExtractResources.getString("ENCLOSURE_RIGHT") + ": " + _enclosureRight));
		}

		// Record Terminator
		if (_options.isLineTerminatorSupported()) {
			fileFormatNode.add(new DefaultMutableTreeNode(ExtractResources.getString("RECORD_TERMINATOR") + ": " + _recTerm));
		}

		// Worksheet
		if (_worksheet != null && _worksheet.length() > 0) {
			fileFormatNode.add(new DefaultMutableTreeNode(ExtractResources.getString("WORKSHEET_NAME") + ": " + _worksheet));
		}

		return fileFormatNode;
	}

	/**
	 * Builds the load-method node with up to three children, in this order: method options, then
	 * either external-table or SQL*Loader options, then generic options.
	 */
	public DefaultMutableTreeNode getImportMethodSummaryNode(ImportProperties cableProperties) {

		// These values, and the other Boolean and Integer keys cast below, are unboxed directly,
		// so each key must be present or a NullPointerException follows. SEND_TO_WORKSHEET is the
		// one key checked for null first.
		boolean isExistingTable = (Boolean)cableProperties.get(ImportKeys.IS_EXISTING_TABLE);
		boolean isSourceOss = (Boolean)cableProperties.get(ImportKeys.IS_SOURCE_OSS);
		int loadMethod = ((Integer)cableProperties.get(ImportKeys.LOAD_METHOD)).intValue();

		DefaultMutableTreeNode loadMethodNode = new DefaultMutableTreeNode(DataImportArb.getString("WIZARD_LOAD_METHOD") + ": " + getLoadMethodName(loadMethod));

		DefaultMutableTreeNode pageNode_ImportMethod = new DefaultMutableTreeNode(DataImportArb.getString("METHOD_OPTIONS"));
		boolean useLoadLimit = (Boolean)cableProperties.get(ImportKeys.USE_LOAD_LIMIT);
		DefaultMutableTreeNode limitRows = ExtractListModel.getSummaryBooleanItem(DataImportArb.getString("LIMIT_ROWS"), useLoadLimit);
		pageNode_ImportMethod.add(limitRows);
		if (useLoadLimit) {
			// The limit value is nested under the LIMIT_ROWS item rather than placed beside it.
			limitRows.add(new DefaultMutableTreeNode(StringUtils.stripMnemonic(DataImportArb.getString("WIZARD_LOAD_LIMIT"))+" "+((Integer)cableProperties.get(ImportKeys.LOAD_LIMIT)).toString()));
		}
		if (!isExistingTable) {
			// Shown only for a new table, and only when the wizard stored the key.
			if ((cableProperties.get(ImportKeys.SEND_TO_WORKSHEET))!=null) {
				pageNode_ImportMethod.add(ExtractListModel.getSummaryBooleanItem(DataImportArb.getString("METHOD_SEND_TO_WORKSHEET"), (Boolean)cableProperties.get(ImportKeys.SEND_TO_WORKSHEET)));
			}
				
		}
		// The staging table name and its drop flag appear only for the staging external-table
		// method.
		if (loadMethod == METHOD_STAGING_EXTERNAL_TABLE) {
			DefaultMutableTreeNode useSQLLDR = new DefaultMutableTreeNode(DataImportArb.getString("STAGING_TABLE_NAME_LABEL")+" "+(String)cableProperties.get(ImportKeys.STAGING_TABLE_NAME));
			pageNode_ImportMethod.add(useSQLLDR);

			boolean useStaging = (Boolean)cableProperties.get(ImportKeys.DROP_STAGING_TABLE);
			pageNode_ImportMethod.add(ExtractListModel.getSummaryBooleanItem(StringUtils.stripMnemonic(DataImportArb.getString("METHOD_DROP_STAGING")),useStaging));

 		}
		loadMethodNode.add(pageNode_ImportMethod);

		// External-table options are skipped for DWCS targets. The SQL*Loader branch requires
		// METHOD_SQLLDR and no IS_CART, so a DWCS external-table load gets neither section.
		if (!((Boolean)cableProperties.get(ImportKeys.IS_DWCS)) && (loadMethod == METHOD_STAGING_EXTERNAL_TABLE || loadMethod == METHOD_EXTERNAL_TABLE)) {
			DefaultMutableTreeNode pageNode_ExternalTable = new DefaultMutableTreeNode(DataImportArb.getString("EXTERNAL_TABLE_OPTIONS"));
			pageNode_ExternalTable.add(new DefaultMutableTreeNode(DataImportArb.getString("SERVER_SIDE_PATH")+" "+(String)cableProperties.get(ImportKeys.DIRPATH)));
			pageNode_ExternalTable.add(new DefaultMutableTreeNode(DataImportArb.getString("ORACLE_DIRECTORY_NAME")+" "+(String)cableProperties.get(ImportKeys.ORADIRNAME)));
			boolean useLogFile = (Boolean)cableProperties.get(ImportKeys.USELOGFILE);
			DefaultMutableTreeNode useLogFileNode = ExtractListModel.getSummaryBooleanItem(DataImportArb.getString("USE_LOG"),useLogFile);
			pageNode_ExternalTable.add(useLogFileNode);
			if (useLogFile)
				useLogFileNode.add(new DefaultMutableTreeNode(DataImportArb.getString("ORACLE_DIRECTORY_NAME")+" "+(String)cableProperties.get(ImportKeys.ORALOGDIRNAME)));
			boolean useBadFile = (Boolean)cableProperties.get(ImportKeys.USEBADFILE);
			DefaultMutableTreeNode useBadFileNode=ExtractListModel.getSummaryBooleanItem(DataImportArb.getString("USE_BAD"),useBadFile);
			pageNode_ExternalTable.add(useBadFileNode);
			if (useBadFile)
				useBadFileNode.add(new DefaultMutableTreeNode(DataImportArb.getString("ORACLE_DIRECTORY_NAME")+" "+(String)cableProperties.get(ImportKeys.ORABADDIRNAME)));

			boolean useDiscardFile = (Boolean)cableProperties.get(ImportKeys.USEDISCARDFILE);
			DefaultMutableTreeNode useDiscardFileNode = ExtractListModel.getSummaryBooleanItem(DataImportArb.getString("USE_DISCARD"),useDiscardFile);
			pageNode_ExternalTable.add(useDiscardFileNode);
			if (useDiscardFile)
				useDiscardFileNode.add(new DefaultMutableTreeNode(DataImportArb.getString("ORACLE_DIRECTORY_NAME")+" "+(String)cableProperties.get(ImportKeys.ORADISCARDDIRNAME)));
			loadMethodNode.add(pageNode_ExternalTable);
		} else if (loadMethod == METHOD_SQLLDR && !cableProperties.getValueBoolean(ImportKeys.IS_CART)) {
			DefaultMutableTreeNode pageNode_SQLLDR = new DefaultMutableTreeNode(DataImportArb.getString("SQLLDR_OPTIONS"));
			pageNode_SQLLDR.add(new DefaultMutableTreeNode(DataImportArb.getString("LOG_FILE_DIR")+" "+(String)cableProperties.get(ImportKeys.LOGDIRNAME)));
			pageNode_SQLLDR.add(new DefaultMutableTreeNode(DataImportArb.getString("BAD_FILE_DIR")+" "+(String)cableProperties.get(ImportKeys.BADDIRNAME)));

			// The SAVE_IN_IMPORT item shows the inverse of USEGENDIR.
			boolean useGenDir = !((Boolean)cableProperties.get(ImportKeys.USEGENDIR));
			DefaultMutableTreeNode saveInImport= ExtractListModel.getSummaryBooleanItem(DataImportArb.getString("SAVE_IN_IMPORT"),useGenDir);
			pageNode_SQLLDR.add(saveInImport);
			
				saveInImport.add(new DefaultMutableTreeNode(DataImportArb.getString("SAVE_IN_GEN_DIR")+" "+(String)cableProperties.get(ImportKeys.GENDIR)));
			pageNode_SQLLDR.add(new DefaultMutableTreeNode(DataImportArb.getString("GENERATED_FILE_NEWLINE")+" "+(String)cableProperties.get(ImportKeys.FILEOUTNEWLINE)));
			loadMethodNode.add(pageNode_SQLLDR);
		}

		// Generic options apply to both external-table methods, to cloud load only when
		// IS_SOURCE_OSS is set, and to SQL*Loader outside IS_CART. Unlike the external-table
		// section, this test does not look at IS_DWCS.
		if (loadMethod == METHOD_STAGING_EXTERNAL_TABLE || loadMethod == METHOD_EXTERNAL_TABLE ||
				(loadMethod == METHOD_CLOUD_LOAD && isSourceOss) ||
				(loadMethod == METHOD_SQLLDR && !cableProperties.getValueBoolean(ImportKeys.IS_CART))
		    ) {
			DefaultMutableTreeNode pageNode_Generic = new DefaultMutableTreeNode(DataImportArb.getString("GENERIC_OPTIONS"));
			pageNode_Generic.add(new DefaultMutableTreeNode(DataImportArb.getString("NUMBER_OF_CHARACTERS")+" "+(String)cableProperties.get(ImportKeys.CHARNUMCHARACTERS)));

			String charSetVal = (String)cableProperties.get(ImportKeys.CHARSETVAL);
			// A missing or empty CHARSETVAL counts as no charset: the item shows false and no
			// FILE_CHARSET child is added.
			boolean makeGenFileWithCharset = charSetVal != null && charSetVal.length() > 0;
			DefaultMutableTreeNode makeGenFileWithCharsetNode = ExtractListModel.getSummaryBooleanItem(DataImportArb.getString("GEN_FILE_CHARSET"), makeGenFileWithCharset);
			pageNode_Generic.add(makeGenFileWithCharsetNode);
			if (makeGenFileWithCharset)
				makeGenFileWithCharsetNode.add(new DefaultMutableTreeNode(DataImportArb.getString("FILE_CHARSET")+": " +charSetVal));
			loadMethodNode.add(pageNode_Generic);
		}

		return loadMethodNode;
	}

	/**
	 * Text counterpart of getFileFormatSummaryNode, with the same conditions and order. The title
	 * goes at level 1 and the details at level 2. cableProperties is not read.
	 */
	public void writeFileFormat(PrintWriter writer, ImportProperties cableProperties) throws IOException {
		ImportSummary.out(writer, DataImportArb.getString("FILE_PROPERTIES") + ": " + getFormat() + " format", 1);
		// Header
		if (isHeaderOptionSupported()) {
			ImportSummary.out(writer, ExtractResources.getString("HEADER") + (_header ? TRUE : FALSE), 2);
		}
		// Skip
		if (getSkipRows() > 0) {
			ImportSummary.out(writer, DataImportArb.format("SKIP", new Integer(getSkipRows()).toString()), 2);
			if (isHeaderLocationSupported()) {
				if (isHeaderAfter())
					ImportSummary.out(writer, DataImportArb.getString("AFTER_SKIP") , 2);
				else
					ImportSummary.out(writer, DataImportArb.getString("BEFORE_SKIP"), 2);
			}
		}

		// Delimiter
		if (_options.isDelimiterSupported()) {
			ImportSummary.out(writer, ExtractResources.getString("DELIMITER") + ": " + _delimiter, 2);
		}

		// Enclosures
		if (_options.isEnclosuresSupported()) {
			ImportSummary.out(writer, ExtractResources.getString("ENCLOSURE_LEFT") + ": " + _enclosureLeft, 2);
			ImportSummary.out(writer, ExtractResources.getString("ENCLOSURE_RIGHT") + ": " + _enclosureRight, 2);
		}

		// Record Terminator
		if (_options.isLineTerminatorSupported()) {
			ImportSummary.out(writer, ExtractResources.getString("RECORD_TERMINATOR") + ": " + _recTerm, 2);
		}

		// Worksheet
		if (_worksheet != null && _worksheet.length() > 0) {
			ImportSummary.out(writer, ExtractResources.getString("WORKSHEET_NAME") + ": " + _worksheet, 2);
		}
	}

	/**
	 * Text form of the import method summary, written at indent levels 0 to 3. For a new table
	 * SEND_TO_WORKSHEET is written only when it is present.
	 */
	public void writeImportMethod(PrintWriter writer, ImportProperties cableProperties) throws IOException {

		// Unlike the tree version, this reads neither IS_DWCS, IS_CART nor IS_SOURCE_OSS. The
		// external-table and SQL*Loader sections depend on the load method alone, and cloud load
		// never gets generic options.
		boolean isExistingTable = (Boolean)cableProperties.get(ImportKeys.IS_EXISTING_TABLE);
		int loadMethod = ((Integer)cableProperties.get(ImportKeys.LOAD_METHOD)).intValue();

		ImportSummary.out(writer, DataImportArb.getString("WIZARD_LOAD_METHOD") + ": " + getLoadMethodName(loadMethod), 0);

		ImportSummary.out(writer, DataImportArb.getString("METHOD_OPTIONS"), 1);
		boolean useLoadLimit = (Boolean)cableProperties.get(ImportKeys.USE_LOAD_LIMIT);
		ImportSummary.out(writer, DataImportArb.getString("LIMIT_ROWS") + (useLoadLimit? TRUE : FALSE), 2);
		if (useLoadLimit) {
			// The limit is written at level 2, the same level as LIMIT_ROWS, whereas the tree
			// nests it beneath that item.
			ImportSummary.out(writer, StringUtils.stripMnemonic(DataImportArb.getString("WIZARD_LOAD_LIMIT")) + " " + ((Integer) cableProperties.get(ImportKeys.LOAD_LIMIT)).toString(), 2);
		}
		if (!isExistingTable && cableProperties.get(ImportKeys.SEND_TO_WORKSHEET) != null)
			ImportSummary.out(writer, DataImportArb.getString("METHOD_SEND_TO_WORKSHEET")+((Boolean)cableProperties.get(ImportKeys.SEND_TO_WORKSHEET) ? TRUE : FALSE), 2);
		if (loadMethod == METHOD_STAGING_EXTERNAL_TABLE) {
			ImportSummary.out(writer, DataImportArb.getString("STAGING_TABLE_NAME_LABEL") + " " + (String)cableProperties.get(ImportKeys.STAGING_TABLE_NAME), 2);
			boolean useStaging = (Boolean)cableProperties.get(ImportKeys.DROP_STAGING_TABLE);
			ImportSummary.out(writer, StringUtils.stripMnemonic(DataImportArb.getString("METHOD_DROP_STAGING"))+(useStaging ? TRUE : FALSE), 2);
		}

		if (loadMethod == METHOD_STAGING_EXTERNAL_TABLE || loadMethod == METHOD_EXTERNAL_TABLE) {
			ImportSummary.out(writer, DataImportArb.getString("EXTERNAL_TABLE_OPTIONS"), 1);
			ImportSummary.out(writer, DataImportArb.getString("SERVER_SIDE_PATH")+" "+(String)cableProperties.get(ImportKeys.DIRPATH), 2);
			ImportSummary.out(writer, DataImportArb.getString("ORACLE_DIRECTORY_NAME")+" "+(String)cableProperties.get(ImportKeys.ORADIRNAME), 2);
			boolean useLogFile = (Boolean)cableProperties.get(ImportKeys.USELOGFILE);
			ImportSummary.out(writer, DataImportArb.getString("USE_LOG") + (useLogFile ? TRUE : FALSE), 2);
			if (useLogFile)
				ImportSummary.out(writer, DataImportArb.getString("ORACLE_DIRECTORY_NAME") + " " + (String)cableProperties.get(ImportKeys.ORALOGDIRNAME), 3);
			boolean useBadFile = (Boolean)cableProperties.get(ImportKeys.USEBADFILE);
			ImportSummary.out(writer, DataImportArb.getString("USE_BAD") + (useBadFile ? TRUE : FALSE), 2);
			if (useBadFile)
				ImportSummary.out(writer, DataImportArb.getString("ORACLE_DIRECTORY_NAME") + " " + (String)cableProperties.get(ImportKeys.ORABADDIRNAME), 3);
			boolean useDiscardFile = (Boolean)cableProperties.get(ImportKeys.USEDISCARDFILE);
			ImportSummary.out(writer, DataImportArb.getString("USE_DISCARD") + (useDiscardFile ? TRUE : FALSE), 2);
			if (useDiscardFile)
				ImportSummary.out(writer, DataImportArb.getString("ORACLE_DIRECTORY_NAME") + " " + (String)cableProperties.get(ImportKeys.ORADISCARDDIRNAME), 3);
		} else if (loadMethod == METHOD_SQLLDR) {
			ImportSummary.out(writer, DataImportArb.getString("SQLLDR_OPTIONS"), 1);
			ImportSummary.out(writer, DataImportArb.getString("LOG_FILE_DIR")+" "+(String)cableProperties.get(ImportKeys.LOGDIRNAME), 2);
			ImportSummary.out(writer, DataImportArb.getString("BAD_FILE_DIR")+" "+(String)cableProperties.get(ImportKeys.BADDIRNAME), 2);

			// SAVE_IN_IMPORT is written as the inverse of USEGENDIR, and the GENDIR line follows
			// at level 3 for either value.
			boolean useGenDir =  !((Boolean)cableProperties.get(ImportKeys.USEGENDIR));
			ImportSummary.out(writer, DataImportArb.getString("SAVE_IN_IMPORT") +(useGenDir ? TRUE : FALSE),2);
			ImportSummary.out(writer, DataImportArb.getString("SAVE_IN_GEN_DIR")+" "+(String)cableProperties.get(ImportKeys.GENDIR), 3);
			ImportSummary.out(writer, DataImportArb.getString("GENERATED_FILE_NEWLINE")+" "+(String)cableProperties.get(ImportKeys.FILEOUTNEWLINE), 2);
		}
		if (loadMethod == METHOD_STAGING_EXTERNAL_TABLE || loadMethod == METHOD_EXTERNAL_TABLE || loadMethod == METHOD_SQLLDR) {
			ImportSummary.out(writer, DataImportArb.getString("GENERIC_OPTIONS"), 1);
			ImportSummary.out(writer, DataImportArb.getString("NUMBER_OF_CHARACTERS") + " " + (String)cableProperties.get(ImportKeys.CHARNUMCHARACTERS), 2);
			String charSetVal = (String)cableProperties.get(ImportKeys.CHARSETVAL);
			boolean makeGenFileWithCharset = charSetVal != null && charSetVal.length() > 0;
			ImportSummary.out(writer, DataImportArb.getString("GEN_FILE_CHARSET") + (makeGenFileWithCharset ? TRUE : FALSE), 2);
			if (makeGenFileWithCharset)
				ImportSummary.out(writer, DataImportArb.getString("FILE_CHARSET") + ": " + charSetVal, 3);
		}
	}

	/**
	 * Loads both the wizard fields and the base options from the global DBConfig through the
	 * override below.
	 */
	protected void initFormat() {
		initConfigOptions(DBConfig.getInstance());
	}

	/**
	 * The wizard settings are read only when _usage is IMPORT_WIZARD; other usages keep their
	 * current values. The base options are read afterwards in every case.
	 */
	protected void initConfigOptions(IConfig config) {
		if (_usage==IMPORT_WIZARD) {
			_encoding = config.getString("IMP_ENCODING");
			_useNlsNumeric = config.getBoolean("IMPORT_USE_NLS_NUMERIC");
			_usePreviewLimit = config.getBoolean("IMPORT_USE_PREVIEW_LIMIT");
			_previewLimit = config.getInt("IMPORT_PREVIEW_LIMIT");
			_useLoadLimit = config.getBoolean("IMPORT_USE_LOAD_LIMIT");
			_loadLimit = config.getInt("IMPORT_LOAD_LIMIT");
			_maxLength = config.getInt("IMPORT_MAX_LENGTH");
			_useMaxLength = config.getBoolean("IMPORT_USE_MAX_LENGTH");
		}
		super.initConfigOptions(config);
	}
	
	/**
	 * Calls the base implementation directly, bypassing the override above, so a format switch
	 * through setFormat reloads only the base options.
	 */
	protected void initConfigFormatOptions() {
		super.initConfigOptions(DBConfig.getInstance());
	}
	
	protected void initConfigFormatOptions(IConfig config) {
		super.initConfigOptions(config);
	}

	/**
	 * Does nothing; the import settings are persisted through saveFormatPreferences.
	 */
	public void saveBasicPreferences(TraversableContext context) {
	}

	/**
	 * Resolves the configuration for the given panel context and delegates to the IConfig
	 * overload.
	 */
	public void saveFormatPreferences(TraversableContext context) {
		saveFormatPreferences(DBConfig.getInstance(context));
	}
	
	/**
	 * Writes the same eight keys that initConfigOptions reads, under the same IMPORT_WIZARD guard.
	 * The base-class preferences are saved for every usage.
	 */
	public void saveFormatPreferences(IConfig config) {
		if (_usage==IMPORT_WIZARD) {
			config.putString("IMP_ENCODING", _encoding);
			config.putBoolean("IMPORT_USE_NLS_NUMERIC", _useNlsNumeric);

			config.putBoolean("IMPORT_USE_PREVIEW_LIMIT", _usePreviewLimit);
			config.putInt("IMPORT_PREVIEW_LIMIT", _previewLimit);
			config.putBoolean("IMPORT_USE_LOAD_LIMIT", _useLoadLimit);
			config.putInt("IMPORT_LOAD_LIMIT",_loadLimit);
			config.putInt("IMPORT_MAX_LENGTH", _maxLength);
			config.putBoolean("IMPORT_USE_MAX_LENGTH", _useMaxLength);
		}
		super.saveFormatPreferences(config);
	}

}
