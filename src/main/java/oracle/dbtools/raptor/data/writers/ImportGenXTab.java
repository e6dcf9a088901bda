/*
 * Builds an Oracle SQL script that loads a data file through an external table and prints it to
 * the model's output stream. A caller runs start, which stores the import properties and generator
 * model, sets up error logging for non-batch runs, runs the base class setup, reads the load file
 * and then calls validate. It follows with process, which does nothing until validate has run.
 * process writes SET DEFINE OFF and then the external table DDL. When the load method is 3 it also
 * writes a CREATE TABLE for a missing target and an INSERT that copies rows from the external
 * staging table into the target. All SQL text comes from StringTemplate templates in the model's
 * template group, filled from the properties and the model's data format.
 */
package oracle.dbtools.raptor.data.writers;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.importer.writers.IImportGenerator;
import oracle.dbtools.importer.writers.ImportGenModel;
import oracle.dbtools.raptor.data.Messages;
import oracle.dbtools.util.Logger;

import org.stringtemplate.v4.ST;

public class ImportGenXTab extends ImportGen implements
IImportGenerator
{

    public final static String NAME = ImportDataFormat.METHOD_EXTERNAL_TABLE_NAME;

	public final static int TYPE = 2;
	private ImportProperties _iProps;
	
	private ImportGenModel _iGenModel;
	/**
	 * Set only by validate; process returns false until it is true.
	 */
	private boolean _isValid = false;
	/**
	 * Read from the properties in process and then used by getExtCreateTableStatement, so process
	 * must set it before that call.
	 */
	private int _loadMethod;
	/**
	 * Set in start and needed by getExtCreateTableStatement for the file and base names.
	 */
	private LoadFile _loadFile;
	
	public ImportGenXTab() {
		super();
	}
	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public Integer getType() {
		return TYPE;
	}	
	  
	/**
	 * Same as the three-argument start with isSQLCL false.
	 */
	public boolean start(ImportProperties iProps1, ImportGenModel iGenModel)
	{
		return start(iProps1, iGenModel, false);
	}
	
	/**
	 * Should setup work objects to use and prepare for processing
	 * @param iProps
	 * @param isSQLCL
	 * @return true if can process, false if cannot process
	 */
	public boolean start(ImportProperties iProps, ImportGenModel iGenModel, boolean isSQLCL)
	{
		if(iProps == null || iGenModel == null) {
			return false;
		}
		_iProps = iProps;
		_iGenModel = iGenModel;
		// Error logging is set up only outside batch mode, and before the base class start runs.
		if (!_iProps.getValueBoolean(ImportKeys.IS_BATCH)) {
			_iGenModel.initELogger();
			_iGenModel.eLogImportMessages();
		}
		super.start(iProps, iGenModel, isSQLCL);
		_loadFile = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
		
		// check to see if have valid error state
		if (!_iGenModel.isExitCodeSuccess() ) {
			return false;
		}
		
		return validate();		
	}	
	
	/**
	 * Should validate that can process
	 * @return true if can process, false if cannot process
	 */
	public boolean validate()
	{		
		// No check is made: the exit code is reset to success and the generator is marked ready,
		// so start succeeds whenever its earlier steps did.
		_iGenModel.setExitCode(ExitCode.EXIT_SUCCESS);
		_isValid = true;
		return true;
	}
	
	public boolean process() 
	{
		if(!_isValid) {
			return false;
		}
		_iGenModel.setExitCode(ExitCode.EXIT_SUCCESS);
		StringBuffer strBuff = new StringBuffer();			
		// SET DEFINE OFF keeps an ampersand in the generated text from being read as a
		// substitution variable when the script runs in SQL*Plus-style clients.
		strBuff.append("SET DEFINE OFF\n");
		// Load method 3 is the staging path: the external table takes the staging name and an
		// INSERT copies its rows into the target. Any other value writes only an external table
		// named after the target.
		_loadMethod = _iProps.getValueInteger(ImportKeys.LOAD_METHOD);
		// without a staging name the staging table is named as the wizard names it: table and suffix
		String staging = (String) _iProps.get(ImportKeys.STAGING_TABLE_NAME);
		if (_loadMethod == 3 && (staging == null || staging.trim().length() == 0)) {
			_iProps.put(ImportKeys.STAGING_TABLE_NAME, _iGenModel.getGenTable().getTable().getTablename() + DBConfig.getInstance().getString("IMPORT_ORA_STAGE_SUFFIX")); //$NON-NLS-1$
		}
		
		// first check to see if table exists
		// generate sql to create the table only if doesn't exist
		if (_loadMethod == 3 && !_iGenModel.isExistingTable()) {
			strBuff.append(_iGenModel.getCreateTableStatementWithComments() + "\n\n");	
		}	
		
		// generate external table creation
		strBuff.append(getExtCreateTableStatement() + "\n\n");
		
		if (_loadMethod == 3) {
			strBuff.append(getInsertStatementFromStaging()+ "\n\n");
		}		
		
		// Carriage returns are removed, so the printed script uses only \n line ends.
		String orderedClause = strBuff.toString().replaceAll("\\r", "");
		_iGenModel.streamPrintln(orderedClause);
        Logger.info(getClass(), Messages.getString("ImportGenerator.68")); //$NON-NLS-1$		
        // The auto-open link is logged only outside batch mode.
        if (!_iGenModel.isBatch()) {
        	Logger.info(getClass(),Messages.getString("ImportGenerator.77"));
    		try {
    			// Only do eLogHref when executing on non-headless mode
    			_iGenModel.eLogHref((URL) _iProps.get(ImportKeys.URL_FOR_AUTO_OPEN));
    		} catch (Exception e) {
    			Logger.warn(getClass(), e);	
    			_iGenModel.eLogException(e);
    		}
        }
		_iGenModel.eLogToolEnd();
		// The result is the model's exit code state after the tool log ends, not a fixed true.
		return _iGenModel.isExitCodeSuccess();
	}	

	
	private String getExtCreateTableStatement() {
		String tablename = _iGenModel.getGenTable().getTable().getTablename();
		String stagingTableName = (String) _iProps.get(ImportKeys.STAGING_TABLE_NAME);
		// Passes true only when staging into a table that already exists.
		String[] colHeader = formatTableColumns(_loadMethod==3 && _iGenModel.isExistingTable());		

		// remove NOT NULL constraints from column definition
		List<String> newHeader = new ArrayList<String>();
		// Every NOT NULL is removed, so the external table's columns carry no NOT NULL constraint.
		for (String str : colHeader) {
			newHeader.add(str.replaceAll("NOT NULL", ""));
		}
		
		List<String> colMeta = new ArrayList<String>();
		Column cols[] = _iGenModel.getGenTable().getColumns();
		for (Column col : cols) {	
			String defaultCharNum =  (String) _iProps.get(ImportKeys.CHARNUMCHARACTERS);
			String cMeta =_iGenModel.addDoubleQuote(col.getName()) + " CHAR(4000)";
			// Each field is read as CHAR(4000) unless CHARNUMCHARACTERS holds only digits. For
			// example, "255" gives CHAR(255), but "25a" leaves "a" after the digits are removed,
			// so CHAR(4000) stays.
			if (defaultCharNum != null && !defaultCharNum.isEmpty() && defaultCharNum.replaceAll("[0-9]*", "").equals("")) {
				cMeta =_iGenModel.addDoubleQuote(col.getName()) + " CHAR("+defaultCharNum+")";
			}

			// DATE and TIMESTAMP fields get a date_format clause, with a mask when the column has
			// a format, e.g. date_format DATE mask "YYYY-MM-DD".
			if (col.getType().equalsIgnoreCase("DATE")) {
				if (col.getFormat() == null) {
					colMeta.add(cMeta + " date_format DATE");
				}  
				else {
					colMeta.add(cMeta + " date_format DATE mask \"" + col.getFormat() + "\"");
				}
			} else if (col.getType().equalsIgnoreCase("TIMESTAMP")) {
				if (col.getFormat() == null) {
					colMeta.add(cMeta + " date_format TIMESTAMP");
				}  
				else {
					colMeta.add(cMeta + " date_format TIMESTAMP mask \"" + col.getFormat() + "\"");
				}
			} else {
				colMeta.add(cMeta);
			} 
		}	
		
		ST sql = _iGenModel.getTemplateGroup().getInstanceOf(
		"CreateExtTableStatement");
		// In staging mode the external table takes the staging table's quoted name. Otherwise it
		// takes the target table's quoted name.
		sql.add("tableName", _loadMethod==3?_iGenModel.addUser(_iGenModel.addDoubleQuote(stagingTableName)):_iGenModel.addUser(_iGenModel.addDoubleQuote(tablename)));
		sql.add("colList", newHeader.toArray());
		sql.add("nameList", colMeta.toArray());
		// A backslash is put after a drive letter that is not already followed by one, so
		// "C:emp.csv" becomes "C:\emp.csv".
		String lFilename = _loadFile.getCanonicalName().replaceFirst("^([a-zA-Z]:)([^\\\\])", "$1\\\\$2");
		// The text after the last File.separator, for example "emp.csv", which is passed whole as
		// allFile below.
		String fileName = lFilename.substring(lFilename.lastIndexOf(File.separator) + 1);
		// The base name is the text between the last separator and the last dot. For example,
		// "C:\in\emp.csv" gives "emp", which names the bad, log and discard files. A name
		// without an extension is used whole.
		String fileNameBase = fileName.lastIndexOf('.') >= 0
				? fileName.substring(0, fileName.lastIndexOf('.'))
				: fileName;
		sql.add("fileName", fileNameBase);
		sql.add("path", _iProps.get(ImportKeys.DIRPATH));
		sql.add("dirName", (String)_iProps.get(ImportKeys.ORADIRNAME));
		// The bad, log and discard clauses work the same way. Each is the NO keyword unless its
		// flag is set. Otherwise its own directory is used, or ORADIRNAME when that is empty, e.g.
		// BADFILE DIR1:'emp.bad'.
		String badfileStr = "NOBADFILE";
		if(_iProps.getValueBoolean(ImportKeys.USEBADFILE)) {
			badfileStr = (String)_iProps.get(ImportKeys.ORABADDIRNAME);
			if(badfileStr == null || badfileStr.length() == 0){
				badfileStr = (String)_iProps.get(ImportKeys.ORADIRNAME);
			}
			badfileStr = "BADFILE " + badfileStr + ":'" + fileNameBase + ".bad'";
		}
		
		sql.add("badClause", badfileStr);	
		
		String logfileStr = "NOLOGFILE";
		if(_iProps.getValueBoolean(ImportKeys.USELOGFILE)) {
			logfileStr = (String)_iProps.get(ImportKeys.ORALOGDIRNAME);
			if(logfileStr == null || logfileStr.length() == 0){
				logfileStr = (String)_iProps.get(ImportKeys.ORADIRNAME);
			}
			logfileStr = "LOGFILE " + logfileStr + ":'" + fileNameBase + ".log'";
		}
		
		sql.add("logClause", logfileStr);

		String discardfileStr = "NODISCARDFILE";
		if(_iProps.getValueBoolean(ImportKeys.USEDISCARDFILE)) {
			discardfileStr = (String)_iProps.get(ImportKeys.ORADISCARDDIRNAME);
			if(discardfileStr == null || discardfileStr.length() == 0){
				discardfileStr = (String)_iProps.get(ImportKeys.ORADIRNAME);
			}
			discardfileStr = "DISCARDFILE " + discardfileStr + ":'" + fileNameBase + ".discard'";
		}
		sql.add("discardClause", discardfileStr);
			
		//get the delimineter and add it to the command
		ImportDataFormat dataFormat = _iGenModel.getDataFormat();
		// The delimiter is turned into a string and single-quoted. An empty result falls back to a
		// comma.
		String delim = BaseDataFormat.singleQuote(BaseDataFormat.getDelimiterString(dataFormat.getDelimiter()));
		
		if (delim == null || delim.equals("")) {
			delim = "','";
		} else if (delim.equals("'WHITESPACE'")) {
			// whitespace has its own keyword in external tables
			delim = "WHITESPACE";
		}
		sql.add("fieldDelimiter", delim);
		// A header row adds one to the rows skipped, so skipping 2 rows with a header gives 3.
		int toSkip = _iGenModel.getDataFormat().isHeader() ? dataFormat.getSkipRows() + 1 : dataFormat.getSkipRows();
		sql.add("toSkip",  Integer.valueOf(toSkip).toString());

		sql.add("allFile", fileName);
		String charset = (String) _iProps.get(ImportKeys.CHARSETVAL);

		// An empty charset is passed as is. Otherwise it becomes, for example, CHARACTERSET
		// AL32UTF8.
		if( !charset.equals("") ){
			
			charset = "CHARACTERSET "+charset;
		}
		sql.add("charset",  charset);
		sql.add("newline",  BaseDataFormat.singleQuote(BaseDataFormat.getRecordTerminatorString(dataFormat.getRecordTerminator())));
		
		String left = dataFormat.getEnclosureLeftValue();
		String right = dataFormat.getEnclosureRightValue();
		String encs = "" ;
		// The enclosure clause is written only when the left enclosure is non-empty. The right
		// value is then used as it is.
		if(left.length()!=0 ) {
			encs = "OPTIONALLY ENCLOSED BY '" +  left + "' AND '" + right +"'";
		}
		sql.add("enclosures",  encs);		
		
		// A preview limit of "100" adds WHERE ROWNUM <= 100. Without one the limit slot is empty.
		if( _iProps.get(ImportKeys.PREVIEW_LIMIT)==null ){
			sql.add("limit",  "");
		} else
		{
			sql.add("limit", "WHERE ROWNUM <= "+(String) _iProps.get(ImportKeys.PREVIEW_LIMIT));
		}
		return sql.render();
	}	
	
	/**
	 * Renders the staging-to-target INSERT. The target name is read from TABLE_NAME, while the
	 * external table DDL uses the model's table name.
	 */
	private String getInsertStatementFromStaging() {
		String tableName = (String)_iProps.get(ImportKeys.TABLE_NAME);
		String stagingTableName = (String)_iProps.get(ImportKeys.STAGING_TABLE_NAME);
		Column[] cols = (Column[])_iProps.get(ImportKeys.SELECTED_COLUMNS);
		ST sql = null;
		String[] colList = new String[cols.length];
		int i =0;
		for (Column col : cols) {
			colList[i++] = _iGenModel.addDoubleQuote(col.getName());
		}
		// DROP_STAGING_TABLE chooses the template variant that also drops the staging table.
		if ((Boolean)_iProps.get(ImportKeys.DROP_STAGING_TABLE)){
			sql = _iGenModel.getTemplateGroup().getInstanceOf("InsertStatementFromStagingWithDrop");
		} else {
			sql = _iGenModel.getTemplateGroup().getInstanceOf("InsertStatementFromStaging");			
		}
		sql.add("tableName", _iGenModel.addUser(_iGenModel.addDoubleQuote(tableName)));
		sql.add("stagingTableName", _iGenModel.addUser(_iGenModel.addDoubleQuote(stagingTableName)));
		sql.add("colList", colList);

		int limit = (Integer)_iProps.get(ImportKeys.LOAD_LIMIT);
		// Only a positive LOAD_LIMIT adds a ROWNUM filter, so 0 or a negative value loads every
		// staged row.
		if (limit > 0) {
			sql.add("loadLimitClause", "WHERE ROWNUM <= " + limit);
		}
		
		return sql.render();
	}	
}
