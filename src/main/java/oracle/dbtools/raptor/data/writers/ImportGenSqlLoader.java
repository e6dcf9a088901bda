/*
 * Generates SQL*Loader launch scripts (.sh and .bat) and a control file from string templates,
 * then shows and may run a SET DEFINE OFF script with an optional CREATE TABLE. The call order is
 * start, which runs validate, then process: validate derives a base name and output directory and
 * checks that all three target paths are writable, and process does nothing unless that succeeded.
 * process writes the loader files first, prints the script to the model's stream and, unless
 * output is sent to a worksheet outside batch mode, runs it on the model's connection with output
 * piped to an IDE message page. A link to the output directory is logged at the end.
 */
package oracle.dbtools.raptor.data.writers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.writers.ImportGenHelper;
import oracle.dbtools.importer.writers.ImportGenModel;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.Messages;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.OutputRedirector;
import oracle.dbtools.util.Logger;
import oracle.ide.log.LogManager;
import oracle.ide.log.MessagePage;

import org.stringtemplate.v4.ST;

/** Generates the SQL*Loader control file and launch scripts */
public class ImportGenSqlLoader extends ImportGen {

	public static final String NAME = ImportDataFormat.METHOD_SQLLDR_NAME;
	/**
	 * Method identifier; getType returns it boxed as an Integer.
	 */
	public static final int    TYPE = 4;

	private ImportProperties _iProps;
	private ImportGenModel   _iGenModel;
	private boolean          _isValid  = false;
	private LoadFile         _loadFile;

	/**
	 * The load file's name without directory or extension; it names the .sh, .bat and .ctl files
	 * and the LOG and BAD targets.
	 */
	private String _outStub;
	/**
	 * Directory that receives the generated files: the load file's own directory, or GENDIR when
	 * USEGENDIR is set.
	 */
	private String _outWithPath;
	private String _pathStringSh;
	private String _pathStringBat;
	private String _pathStringCtl;

	public String getName() {
		return NAME;
	}

	public Integer getType() {
		return TYPE;
	}

	@Override
	public boolean start(ImportProperties iProps, ImportGenModel iGenModel) {
		return start(iProps,iGenModel,false);
	}

	@Override
	public boolean start(ImportProperties iProps, ImportGenModel iGenModel, boolean isBatch) {
		if (iProps != null && iGenModel != null) {
			_iProps = iProps;
			_iGenModel=iGenModel;
			// Error-logger setup depends on the IS_BATCH property, not on the isBatch argument.
			if (!_iProps.getValueBoolean(ImportKeys.IS_BATCH)){//the error logger is only set up outside batch mode
				_iGenModel.initELogger();
				_iGenModel.eLogImportMessages();
			}
			super.start(iProps,iGenModel,isBatch);
			// validate only runs when the superclass start left a success exit code.
			if (!_iGenModel.isExitCodeSuccess()){
				return false;
			}
			return validate();
		} else {
			return false;
		}
	}
	
	public boolean validate() {
		// Resets the exit code so only the writability checks below decide the result.
		_iGenModel.setExitCode(ExitCode.EXIT_SUCCESS);
			
		_loadFile = (LoadFile) _iProps.get( ImportKeys.LOAD_FILE);
		String caseName = _loadFile.getName();
		String fullpath = _loadFile.getCanonicalName();
		// The stub lies between the last separator and the last dot of the file name, or runs to
		// the end when the file name has no extension.
		int endIndex = fullpath.lastIndexOf(".");
		int startIndex = fullpath.lastIndexOf(File.separator);
		// Worked example: "/data/in/emp.csv" gives startIndex 8 and endIndex 12, so the stub is
		// "emp"; "/data/in/emp" has no dot, so endIndex becomes the length and the stub is still
		// "emp".
		if (endIndex <= startIndex) { endIndex = fullpath.length(); }
		_outStub = fullpath.substring(startIndex + 1, endIndex);

		final boolean genGenDir = _iProps.getValueBoolean(ImportKeys.USEGENDIR);

		// The default output directory is the canonical path up to its last separator.
		_outWithPath = fullpath.substring(0, fullpath.lastIndexOf(File.separator));

		// When USEGENDIR is set, the output directory ends up as the GENDIR value.
		if (genGenDir) {
			String sGenDir = (String) _iProps.get(ImportKeys.GENDIR);
			if (_outWithPath.endsWith(File.separator)) {
				_outWithPath = sGenDir.substring(0, _outWithPath.length() - 2);
			}
			_outWithPath = sGenDir;
		}
		_pathStringSh = _outWithPath + File.separator + _outStub + ".sh";
		_pathStringBat = _outWithPath + File.separator + _outStub + ".bat";
		_pathStringCtl = _outWithPath + File.separator + _outStub + ".ctl";
		// Each unwritable path adds its own message, so every failing path is reported at once;
		// any failure sets EXIT_SEVERE and leaves _isValid false, which makes process return
		// false.
		StringBuffer validationMessage = new StringBuffer();
		if (!_iGenModel.isFileWritable(_pathStringSh)) {
			validationMessage.append(DataImportArb.format("NEW_FILE_ERROR", _pathStringSh));
		}
		if (!_iGenModel.isFileWritable(_pathStringBat)) {
			validationMessage.append(DataImportArb.format("NEW_FILE_ERROR", _pathStringBat));
		}
		if (!_iGenModel.isFileWritable(_pathStringCtl)) {
			validationMessage.append(DataImportArb.format("NEW_FILE_ERROR", _pathStringCtl));
		}
		if(validationMessage.length()>0) {
			_iGenModel.setExitCode(ExitCode.EXIT_SEVERE);
			_iGenModel.getExitCode().setMessage(validationMessage.toString());
		}else {
			_isValid=true;
		}
		return _iGenModel.isExitCodeSuccess();		
	}



	@Override
	public boolean process() {
		if (!_isValid) {
			return false;
		}
		final StringBuffer sb = new StringBuffer();
		sb.append("SET DEFINE OFF\n");
		if (!_iGenModel.isExistingTable()) {
			sb.append( _iGenModel.getCreateTableStatementWithComments());
		}
		// The loader files are written before anything runs, so they exist even if the script run
		// fails.
		doLoaderFiles();

		sb.append(DataImportArb.format("GEN_FILES_LOCATION", _outWithPath));
		String insertScript = sb.toString();
		// Carriage returns are removed before the text is printed to the stream.
		insertScript = insertScript.replaceAll("\r", "");
		
		_iGenModel.streamPrintln(insertScript);
		// Outside batch mode with SEND_TO_WORKSHEET set, the script is only printed and logged; in
		// every other case it is also executed.
		if (!_iGenModel.isBatch() && _iProps.getValueBoolean(ImportKeys.SEND_TO_WORKSHEET)) {
			Logger.info(getClass(), Messages.getString("ImportGenerator.77"));
		} else {
			/*-----------------------------------------------
			 * run the generated statement: create table
			 *-----------------------------------------------*/
			ScriptRunnerContext sqlplusCtx = new ScriptRunnerContext();
			try {
				// The executor writes through bos into the pipe and the redirector reads the other
				// end into the message page; it is started before run so the pipe keeps draining,
				// since a pipe's writer blocks once the buffer fills.
				PipedInputStream pis = new PipedInputStream();
				PipedOutputStream pos = new PipedOutputStream(pis);
				BufferedOutputStream bos = new BufferedOutputStream(pos);
				// Reuses the IDE's current message page, or adds a new one if there is none.
				MessagePage msgPage = (MessagePage) LogManager.getLogManager().getMsgPage();
				if (msgPage==null) {
					msgPage = new MessagePage();
					LogManager.getLogManager().addPage(msgPage);
				}
				OutputRedirector redirector = new OutputRedirector(pis, msgPage);
				Logger.info(getClass(), Messages.getString("ImportGenerator.78") + _iGenModel.getTableName() + Messages.getString("ImportGenerator.79")
						+ _iGenModel.getConnName());
				ScriptExecutor sqlplus = new ScriptExecutor(sb.toString(), _iGenModel.getConn());
				// Script errors go to the model's bad stream.
				sqlplusCtx.setErrWriter(new PrintWriter(_iGenModel.getStream().getBadStreamWriter()));
		       	sqlplusCtx.setOutputStreamWrapper(bos);
		        sqlplusCtx.setEscape(false);
		        sqlplus.setScriptRunnerContext(sqlplusCtx);
		        sqlplus.setOut(bos);
		        Logger.info(getClass(), Messages.getString("ImportGenerator.84"));
		        redirector.start();
		        sqlplus.run();
		        // Closing bos flushes and closes the pipe, which tells the redirector the output
		        // has ended; the table is marked created only after this point.
		        bos.close();
		        // The table is flagged as created only once the script has run.
		        _iGenModel.isTableCreated(true);
			} catch (Exception e) {
				Logger.warn(getClass(), e);
				_iGenModel.setExitCode(ExitCode.EXIT_SEVERE);
				_iGenModel.getExitCode().setMessage(e.toString());
			} finally {
				// The error writer is flushed and closed even when the run failed.
				PrintWriter err = sqlplusCtx.getErrWriter();
				if (null != err) {
					err.flush();
					err.close();
				}
				// Outside batch mode a used bad file gets a link in the log; otherwise an empty
				// bad file is deleted.
				if (!_iGenModel.isBatch() && _iGenModel.getStream().isBadFileUsed()) { // Add link
					try {
						_iGenModel.eLogHref(_iGenModel.getStream().geturlBad());
					} catch (Exception e) {

						Logger.warn(getClass(), e);
						_iGenModel.eLogException(e);
					}
				}else {
					_iGenModel.getStream().deleteEmptyBadFile();
				}
			}
		}
		try {
			// The link to the output directory is logged in every mode.
			_iGenModel.eLogHref(new File(_outWithPath).toURI().toURL());
		} catch (Exception e) {
			Logger.warn(getClass(), e);
			_iGenModel.eLogException(e);
		}
		return _iGenModel.isExitCodeSuccess();
	}


	@SuppressWarnings("nls")
	private void doLoaderFiles() {
		Logger.info(getClass(), Messages.getString("ImportGenerator.13")); //$NON-NLS-1$
		// One launch template is rendered for both the shell and the batch script.
		ST sGen = _iGenModel.getTemplateGroup().getInstanceOf( "CreateSqlldrStatement");
				sGen.add( "fileName", _outStub);
		try {
			// the user sqlldr logs in as; it asks for the password
			sGen.add("userName", _iGenModel.getConn().getMetaData().getUserName()); //$NON-NLS-1$
		} catch (Exception e) {
			// If the user name cannot be read, only a warning is logged and the template renders
			// without it.
			Logger.warn(getClass(), e);
		}

		String sLogdir = (String) _iProps.get(ImportKeys.LOGDIRNAME);
		String sLogdirAdd = "";
		// Example: LOGDIRNAME "/logs" with stub "emp" gives "LOG=/logs/emp.log" where the
		// separator is "/"; an empty or missing directory adds no clause. BAD below follows the
		// same rule.
		if (sLogdir != null && sLogdir.length() > 0) {
			sLogdirAdd = "LOG=" + sLogdir + File.separator + _outStub + ".log";
		}
		sGen.add( "logClause", sLogdirAdd);//$NON-NLS-1$

		String sBaddir = (String) _iProps.get(ImportKeys.BADDIRNAME);
		String sBaddirAdd = "";
		if (sBaddir != null && sBaddir.length() > 0) {
			sBaddirAdd = "BAD=" + sBaddir + File.separator + _outStub + ".bad";
		}
		sGen.add( "badClause", sBaddirAdd);//$NON-NLS-1$
		// Example: skip rows 2 with a header gives rowsToSkip 3, the same count the INSERT script
		// drops.
		int skiprows = _iGenModel.getDataFormat().isHeader() ? _iGenModel.getDataFormat().getSkipRows() + 1
				: _iGenModel.getDataFormat().getSkipRows();
		sGen.add( "rowsToSkip", Integer.valueOf(skiprows).toString());//$NON-NLS-1$

		Integer i = (Integer) _iProps.get(ImportKeys.LOAD_LIMIT);
		// Example: a limit of 500 adds "LOAD=500"; zero or less adds no load clause.
		if(i>0) {
			sGen.add("loadLimitClause", "LOAD=" + i);//$NON-NLS-1$

		}
		// The same rendered text goes through nix for the .sh file and dos for the .bat file.
		String sStat = sGen.render() + "\n";
		final File shFile = new File(_pathStringSh);
		_iGenModel.writeOutFile(shFile, _iGenModel.nix(sStat));
		final File batFile = new File(_pathStringBat);
		_iGenModel.writeOutFile(batFile, _iGenModel.dos(sStat));


		ST stCtl = _iGenModel.getTemplateGroup().getInstanceOf( "CreateSqlldrCtlFile");
		stCtl.add( "tableName", _iGenModel.addUser(_iGenModel.addDoubleQuote(_iGenModel.getTableName())));
		final ArrayList nameList = new ArrayList<>();
		// The helper fills nameList with the control file's field entries, depending on whether
		// the table already exists.
		ImportGenHelper.genControlFileFields(nameList, _iProps, _iGenModel.isExistingTable());

		stCtl.add("nameList", nameList.toArray());//$NON-NLS-1$
		// With USEGENDIR the control file sits in GENDIR, so it names the data file by full path;
		// otherwise it sits beside the data file and the bare name is enough.
		if (_iProps.getValueBoolean(ImportKeys.USEGENDIR)) {
			stCtl.add( "fileName", _loadFile.getCanonicalName());//$NON-NLS-1$
		} else {
			String name = _loadFile.getCanonicalName().substring(_loadFile.getCanonicalName().lastIndexOf(File.separator) + 1);
			stCtl.add( "fileName", name);

		}
		stCtl.add( "endOfRow", BaseDataFormat.singleQuote(BaseDataFormat.getRecordTerminatorString(_iGenModel.getDataFormat().getRecordTerminator())));//$NON-NLS-1$
		String left = _iGenModel.getDataFormat().getEnclosureLeftValue();
		String right = _iGenModel.getDataFormat().getEnclosureRightValue();
		String enclosures = "";
		// The enclosure clause is added only when a left enclosure is set, for example a double
		// quote on both sides gives OPTIONALLY ENCLOSED BY '"' AND '"'.
		if (left.length() != 0) {
			enclosures = "OPTIONALLY ENCLOSED BY '" + left + "' AND '" + right + "'";
		}
		stCtl.add( "enclosures", enclosures);//$NON-NLS-1$
		String charset = (String) _iProps.get(ImportKeys.CHARSETVAL);
		// A non-empty charset becomes a CHARACTERSET clause; an empty one is passed through and
		// adds nothing.
		if (!charset.equals("")) {
			charset = "CHARACTERSET " + charset;
		}
		stCtl.add( "charset", charset);//$NON-NLS-1$
		String delimiter = BaseDataFormat.singleQuote(BaseDataFormat.getDelimiterString(_iGenModel.getDataFormat().getDelimiter()));
		// An empty delimiter falls back to a quoted comma, and a quoted WHITESPACE is unquoted so
		// it is written as the keyword.
		if(delimiter==null || delimiter.equals("")) {
			delimiter="','";	
		}else if(delimiter.equals("'WHITESPACE'")) {
			delimiter="WHITESPACE";
		}
		stCtl.add( "fieldDelimiter", delimiter);//$NON-NLS-1$
		final String sCtl = stCtl.render();
		final File ctlFile = new File(_pathStringCtl);
		// The control file's line endings go through translateEOL before writing.
		_iGenModel.writeOutFile(ctlFile, _iGenModel.translateEOL(sCtl + "\n"));
	}

}
