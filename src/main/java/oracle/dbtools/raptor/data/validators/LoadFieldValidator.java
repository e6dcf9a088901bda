/*
 * Checks one load field of a data import against the shared import properties and records a pass,
 * warning or failure for each check. Callers run single checks through run, or batches through
 * runAllTests, runDdlTests and runDataTests, and each outcome is stored in _tests under its Test
 * key. getHighestExitCode and getStatus then summarise every stored outcome. Running a check again
 * replaces its earlier outcome.
 */
package oracle.dbtools.raptor.data.validators;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.raptor.data.core.DataType;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.ui.DataPreviewGizmo;
import oracle.dbtools.raptor.nls.OraDATEFormat;
import oracle.dbtools.raptor.nls.OraTIMESTAMPFormat;
import oracle.dbtools.raptor.nls.OraTIMESTAMPTZFormat;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.i18n.util.OraLocaleInfo;
import oracle.ide.Ide;
import oracle.javatools.db.Database;
import oracle.javatools.db.InvalidNameException;
import oracle.javatools.util.ModelUtil;

public class LoadFieldValidator {
	private LoadField _loadField;
	private ImportProperties _iProps;
	/**
	 * Separator placed after each message in getStatus, taken from the IDE's line-break setting.
	 */
	private String _term = Ide.getEnvironOptions().getLineBreakSequence();
	/**
	 * Holds only the latest outcome of each check that has run; checks that never ran have no
	 * entry.
	 */
	HashMap<LoadFieldValidator.Test, Result> _tests = new HashMap<LoadFieldValidator.Test, Result>();

	/**
	 * Copies the message text when it is built, so a later setMessage on the same ExitCode does
	 * not change the text stored here.
	 */
	private class Result {
		private ExitCode _exitCode;
		private String _message;

		Result(ExitCode code) {
			_exitCode = code;
			_message = code.getMessage();
		}

		ExitCode getExitCode() {
			return _exitCode;
		}

		String getMessage() {
			return _message;
		}
	}

	public enum Test {
		MAPPED, COLUMN_NAME, HAS_DATATYPE, HAS_SIZE, HAS_FORMAT, SUPPORTED_DATATYPE, COMPATIBLE_DATA
	}

	public LoadFieldValidator(ImportProperties properties, LoadField field) {
		_iProps = properties;
		_loadField = field;
	}
	
	/**
	 * For an existing table the column-name check is left out; for a new table it runs between the
	 * mapping and format checks.
	 */
	public void runAllTests() {
		if (_iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE)) {
			run(Test.MAPPED);
			run(Test.HAS_FORMAT);
			run(Test.COMPATIBLE_DATA);
		} else {
			run(Test.MAPPED);
			run(Test.COLUMN_NAME);
			run(Test.HAS_FORMAT);
			run(Test.COMPATIBLE_DATA);
		}
	}
	
	public void runDdlTests() {
		run(Test.MAPPED);
		run(Test.COLUMN_NAME);
		run(Test.HAS_FORMAT);
	}
	
	public void runDataTests() {
		run(Test.COMPATIBLE_DATA);
	}
	
	public LoadField getLoadField() {
		return _loadField;
	}

	/**
	 * Starts from EXIT_SUCCESS and keeps a code only when its severity is strictly higher. For
	 * stored severities 1 and 3, the code with 3 is returned; on a tie the first one met in
	 * HashMap order wins. It returns success before any check has run.
	 */
	public ExitCode getHighestExitCode() {
		ExitCode code = ExitCode.EXIT_SUCCESS;

		for (Result result : _tests.values()) {
			ExitCode exitCode = result.getExitCode();
			if (exitCode != null) {
				if (code.getSeverity() < exitCode.getSeverity()) {
					code = exitCode;
				}
			}
		}
		
		return code;
	}

	/**
	 * Joins the messages of every outcome with severity above zero, each followed by _term. The
	 * order follows HashMap iteration, not the order in which the checks ran.
	 */
	public String getStatus() {
		StringBuffer buffer = new StringBuffer();
		
		for (Result result : _tests.values()) {
			ExitCode exitCode = result.getExitCode();
			if (exitCode != null) {
				if (exitCode.getSeverity() > 0) {
					buffer.append(result.getMessage() + _term);
				}
			}
		}
		
		return buffer.toString();
	}

	public ExitCode run(Test test) {
		ExitCode code = ExitCode.EXIT_SUCCESS;

		switch (test) {
		case MAPPED:
			code = validateMapping();
			break;
		case COLUMN_NAME:
			code = validateColumnName();
			break;
		case HAS_DATATYPE:
			// skip for now
			code = ExitCode.EXIT_SUCCESS;
			break;
		case HAS_SIZE:
			code = columnHasSize();
			break;
		case HAS_FORMAT:
			code = dateHasFormat();
			break;
		case SUPPORTED_DATATYPE:
			code = dataTypeSupported();
			break;
		case COMPATIBLE_DATA:
			code = compatibleData();
			break;
		default:
			break;
		}

		// Replaces any earlier outcome for the same check.
		_tests.put(test, new Result(code));

		return code;
	}
	
	public ExitCode getExitCode(Test test) {
		// Returns null, not success, for a check that has not run.
		return _tests.get(test) != null ? _tests.get(test).getExitCode() : null;
	}
	
	public String getStatus(Test test) {
		// Returns an empty string for a check that has not run.
		return _tests.get(test) != null ? _tests.get(test).getMessage() : "";
	}

	private Column getTableColumn() {
		return ((GenericTable) _iProps.get(ImportKeys.TABLE)).getTable()
				.getColumnByName(_loadField.getColumn().getName());
	}

	/**
	 * Fails as severe when any other selected column, meaning one with a different source ID,
	 * targets the same column name. The message lists the source names of every selected column
	 * with that name, including any with the same source ID. For example, sources A and B both
	 * mapped to NAME give "A, B"; cnt only ever goes from 0 to 1.
	 */
	private ExitCode validateMapping() {
		int cnt = 0;
		Column[] columns = (Column[]) (_iProps.get(ImportKeys.SELECTED_COLUMNS));
		Column column = _loadField.getColumn();
		
		StringBuffer buffer = new StringBuffer();
		for (Column c : columns) {
			if (column.getSourceColID() != c.getSourceColID() && column.getName().equals(c.getName())) {
				if (cnt == 0) cnt++;
				if (buffer.length() > 0) buffer.append(", ");
				buffer.append(c.getSourceColumnName());
			} else if (column.getName().equals(c.getName())) {
				if (buffer.length() > 0) buffer.append(", ");
				buffer.append(c.getSourceColumnName());
			}
		}
		
		if (cnt != 0) {
			ExitCode code = ExitCode.EXIT_SEVERE;
			code.setMessage(DataImportArb.format("DUPLICATE_COLUMNS_MAPPED_ERROR", buffer.toString(), column.getName()));
			return code;
		} else {
			return ExitCode.EXIT_SUCCESS;
		}
	}

	/**
	 * Runs only when a database object is set in the properties; without one the name passes.
	 * Otherwise the database's column naming rules decide, and a rejected name is a severe
	 * failure.
	 */
	private ExitCode validateColumnName() {
		BasicDBObject dbObj = null;
		if (_iProps.get(ImportKeys.DBOBJECT) != null) {
			dbObj = (BasicDBObject) _iProps
					.get(ImportKeys.DBOBJECT);
		}

		if (dbObj != null) {
			DBObject dbo = new DBObject(dbObj.getURL());
			if (dbo != null) {
				Database dbase = dbo.getDatabase();
				try {
					dbase.validateName("COLUMN", _loadField.getColumn().getName());
				}catch (InvalidNameException aIN){
					ExitCode code = ExitCode.EXIT_SEVERE;
					code.setMessage(DataImportArb.getString("COLUMN_NAME_INVALID"));
					return code;
				}
			}
		}
		return ExitCode.EXIT_SUCCESS;
	}

	/**
	 * Character types need a precision above zero; other types always pass. None of the batch run
	 * methods call this check.
	 */
	private ExitCode columnHasSize() {
		Column column = _loadField.getColumn();
		String type = column.getType();

		if (DataType.VARCHAR2.toString().equals(type) 
				|| DataType.CHAR.toString().equals(type)
				|| DataType.NCHAR.toString().equals(type)
				|| DataType.NVARCHAR2.toString().equals(type)) {
			if (column.getPrecision() <= 0) {
				ExitCode code = ExitCode.EXIT_ERROR;
				code.setMessage(DataImportArb.get("COLUMN_SIZE_INVALID"));
				return code;
			}
		}

		return ExitCode.EXIT_SUCCESS;
	}

	/**
	 * Compiles the format with the import locale to prove it is valid, and a ParseException
	 * becomes an error. A missing DATE format is only a warning, while a missing TIMESTAMP,
	 * TIMESTAMPTZ or TIMESTAMPLTZ format is an error. Only the DATE format is trimmed first.
	 * Columns of other types, or with no type, pass.
	 */
	private ExitCode dateHasFormat() {
		Locale locale = (Locale) _iProps.get(ImportKeys.LOCALE);
		Column column = _loadField.getColumn();

		if (ModelUtil.hasLength(column.getType())
				&& DataType.DATE.toString().equals(column.getType())) {
			String format = column.getFormat();
			if (format != null) {
				format = format.trim();
			}
			if (ModelUtil.hasLength(format)) {
				try {
					// The formatter is built only for its parse check and then discarded.
					OraDATEFormat dateFormat = new OraDATEFormat(format,OraLocaleInfo.getInstance(locale));
				} catch (ParseException e) {
					ExitCode code = ExitCode.EXIT_ERROR;
					code.setMessage(DataImportArb.format("FORMAT_INVALID", format));
					return code;
				}
				
				return ExitCode.EXIT_SUCCESS;
			} else {
				ExitCode code = ExitCode.EXIT_WARNING;
				code.setMessage(DataImportArb.getString("FORMAT_MISSING"));
				return code;
			}
		} else if (ModelUtil.hasLength(column.getType())
				&& DataType.TIMESTAMP.toString().equals(column.getType())) {
			String format = column.getFormat();
			if (ModelUtil.hasLength(format)) {		
				try {				
					OraTIMESTAMPFormat timestamp = new OraTIMESTAMPFormat(format,OraLocaleInfo.getInstance(locale));
				} catch (ParseException e) {
					ExitCode code = ExitCode.EXIT_ERROR;
					code.setMessage(DataImportArb.format("FORMAT_INVALID", format));
					return code;
				}
				
				return ExitCode.EXIT_SUCCESS;
			} else {
				ExitCode code = ExitCode.EXIT_ERROR;
				code.setMessage(DataImportArb.getString("FORMAT_MISSING"));
				return code;
			}
		} else if (ModelUtil.hasLength(column.getType())
				&& (DataType.TIMESTAMPTZ.toString().equals(column.getType()) || DataType.TIMESTAMPLTZ.toString().equals(column.getType()))) {
			String format = column.getFormat();
			
			if (ModelUtil.hasLength(format)) {
				try {
					OraTIMESTAMPTZFormat timestampTz = new OraTIMESTAMPTZFormat(format,OraLocaleInfo.getInstance(locale));
				} catch (ParseException e) {
					ExitCode code = ExitCode.EXIT_ERROR;
					code.setMessage(DataImportArb.format("FORMAT_INVALID", format));
					return code;
				}
			} else {
				ExitCode code = ExitCode.EXIT_ERROR;
				code.setMessage(DataImportArb.getString("FORMAT_MISSING"));
				return code;
			}
		}
		
		return ExitCode.EXIT_SUCCESS;
	}
	

	/**
	 * A type missing from DataType's list gives a warning; an empty or null type passes.
	 */
	private ExitCode dataTypeSupported() {
		List valuesAsList = DataType.getValuesAsList();
		Column column = _loadField.getColumn();
		if (ModelUtil.hasLength(column.getType()) && !valuesAsList.contains(column.getType())) {
			ExitCode code = ExitCode.EXIT_WARNING;
			code.setMessage(DataImportArb.format("DATA_TYPE_NOT_SUPPORTED", column.getType()));
			return code;
		}
		
		return ExitCode.EXIT_SUCCESS;
	}

	/**
	 * Asks the preview gizmo whether the previewed data fits the column under the import locale.
	 * Incompatible data is a warning, not an error. Compatible data also gives a warning when the
	 * import is a cart and the column is CLOB.
	 */
	private ExitCode compatibleData() {
		DataPreviewGizmo gizmo = (DataPreviewGizmo) _iProps.get(ImportKeys.GIZMO);
		Column column = _loadField.getColumn();
		
		boolean validateData = gizmo.validateData(column, (Locale) _iProps.get(ImportKeys.LOCALE));
		
		// Both non-success returns below reuse this warning code, each with its own message.
		ExitCode code = ExitCode.EXIT_WARNING;
		if (validateData) {
			if(column != null) {
				if(_iProps.getValueBoolean(ImportKeys.IS_CART) && "CLOB".equals(column.getType())){// for cart, provide info when clob is present
					code.setMessage(DataImportArb.getString("LOB_WARNING"));
					return code;
				}
			}

			return ExitCode.EXIT_SUCCESS;
		} else {
			code.setMessage(DataImportArb.getString("DATA_NOT_COMPAT"));
			return code;
		}
	}
	
	/**
	 * Returns true at the first whitespace character and false for an empty string; a null
	 * argument throws NullPointerException at toCharArray.
	 */
	public static boolean containsWhiteSpace(String testCode) {
		char[] chars = testCode.toCharArray();
		for (char c : chars) {
			if (Character.isWhitespace(c)) {
				return true;
			}
		}
		return false;
	}
}
