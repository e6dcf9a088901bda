/*
 * Writes an INSERT script for a load file, optionally preceded by a CREATE TABLE. start stores the
 * properties and model, sets up the error logger outside batch mode, records the load file and
 * then validates; start must run before process, which reads those fields. process writes SET
 * DEFINE OFF, the optional CREATE TABLE and one INSERT per data row through the model's stream.
 * Rows that fail to parse go into the script as comment lines and into the bad stream. Outside
 * batch mode the user is asked, on the Swing event thread, whether to continue, cancel or ignore
 * further errors; the answer reaches the row loop through the shared _isRequestCancel and
 * _isIgnoreAllErrors flags.
 */
package oracle.dbtools.raptor.data.writers;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.readers.DataReaderException;
import oracle.dbtools.raptor.data.readers.DataReaderRegistry;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.importer.writers.ImportGenModel;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.Messages;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class ImportGenInsertScript extends ImportGen {

	public static final String NAME = ImportDataFormat.METHOD_INSERT_SCRIPT_NAME;
	/**
	 * Method identifier; getType returns it boxed as an Integer.
	 */
	public static final int    TYPE = 1;

	private ImportProperties _iProps;
	private ImportGenModel   _iGenModel;
	private boolean          _isValid         = false;
	private LoadFile         _loadFile;
	private boolean          _connLocked      = false;
	/**
	 * Set when the user cancels the error dialog or the dialog itself fails; the row loop turns it
	 * into a cancel on the model, and the UI path also passes it to the run mode's task.
	 */
	private boolean          _isRequestCancel;
	private IDataReadable    _reader;
	private Column[]         _insCols;
    /**
     * Set once the user picks the dialog option returning 1; from then on bad rows are still
     * written out but no longer prompt.
     */
    private boolean _isIgnoreAllErrors = false;
    private Integer _loadRowsLimit;
    /**
     * True only for a positive LOAD_LIMIT; zero or less means every row is read.
     */
    private boolean _isLoadLimit;
    /**
     * Counts rows passed to handleScriptException during this instance's life.
     */
    private int     _errors=0;
    private ExitCode _exitCode;

	public String getName() {
		return NAME;
	}

	public Integer getType() {
		return TYPE;
	}

	@Override
	public boolean start(ImportProperties iProps, ImportGenModel iGenModel) {
		// The batch flag is only forwarded to the superclass; error-logger setup depends on the
		// IS_BATCH property, and process branches on the model's own isBatch.
		return start(iProps, iGenModel, false);
	}

	@Override
	public boolean start(ImportProperties iProps, ImportGenModel iGenModel, boolean isBatch) {
		if (iProps != null && iGenModel != null) {
			_iProps = iProps;
			_iGenModel = iGenModel;
			if (!_iProps.getValueBoolean(ImportKeys.IS_BATCH)) {// the error logger is only set up outside batch mode
				_iGenModel.initELogger();
	            _iGenModel.eLogImportMessages();
			}
			// Both script paths later read this file's name and type, so it must be stored before
			// process runs.
			_loadFile = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
			super.start(iProps, iGenModel, isBatch);
			// validate only runs when the superclass start left a success exit code; otherwise
			// that failure is returned unchanged.
			if (_iGenModel.isExitCodeSuccess()){
				return validate();
			} else {
				return _iGenModel.isExitCodeSuccess();
			}
		} else {
			return false;
		}
	}

	/** Currently just checks if start worked */
	public boolean validate() {
		_isValid=true;
		
		return _iGenModel.isExitCodeSuccess();
	}

	public boolean isLockNeeded() {
		return false;
	}

	@Override
	public boolean process() {
		// Resets the exit code so only failures during this run decide the result; the script
		// paths set EXIT_SEVERE on error.
		_iGenModel.setExitCode(ExitCode.EXIT_SUCCESS);
	    _loadRowsLimit= _iProps.getValueInteger(ImportKeys.LOAD_LIMIT);
	    // For example, LOAD_LIMIT 100 stops the row loop after 100 rows, counting rows that failed
	    // to parse, while 0 reads to the end.
	    _isLoadLimit = _loadRowsLimit>0;
		if (_iGenModel.isBatch()){
			_iGenModel.streamPrintln("SET DEFINE OFF\n");
			doCreateScript();
			doInsertScript();
		} else {
			// The UI path writes the same statements as the batch branch but also catches writing
			// failures and forwards a cancel request to the running task; its returned exit code
			// is not used here, since process reads the model.
			generateInsertScriptUI();
		}
		return _iGenModel.isExitCodeSuccess();
	}

	private ExitCode generateInsertScriptUI() {
		try {
			Logger.info(getClass(), Messages.getString("ImportGenerator.78")); //$NON-NLS-1$

			String filename = _loadFile.getName();
			GenericTable genericTable = (GenericTable) _iProps.get(ImportKeys.TABLE);
			int pos = -1;
			if ((pos = filename.lastIndexOf("/")) > 0) { //$NON-NLS-1$
				filename.substring(pos + 1);
			}
			genericTable.getTable().getTablename();
			Logger.info(getClass(), Messages.getString("ImportGenerator.77")); //$NON-NLS-1$
			try {
				_iGenModel.streamPrintln("SET DEFINE OFF\n");
				doCreateScript();
				doInsertScript();
				
				if (_isRequestCancel) {
					_iGenModel.getRunMode().getTask().requestCancel();
				}
			} catch (Exception e) {
				Logger.warn(getClass(), e);
				_iGenModel.setExitCode(ExitCode.EXIT_SEVERE);
				_iGenModel.getExitCode().setMessage(e.getLocalizedMessage());
			}
		} catch (Exception e) {
			Logger.warn(getClass(), e);
		}
		return _iGenModel.getExitCode();
	}

	
	private void doCreateScript() {
		// A CREATE TABLE is emitted only when the target table does not already exist.
		if (!_iGenModel.isExistingTable()) {
			String s = _iGenModel.getCreateTableStatementWithComments()+"\n";
			_iGenModel.streamPrintln(s);
		}
	}

	private void doInsertScript() {
		int badrecs = 0;
		Exception exEX = null;
		// A reader supplied in the properties is used as is; otherwise one is taken from the
		// registry for the file type and given the data format and file name.
		_reader = (IDataReadable) _iProps.get(ImportKeys.DATA_READER);
		try {
			if (_reader == null) {
				_reader = DataReaderRegistry.getReader(_loadFile.getType());
				_reader.setDataFormat((ImportDataFormat) _iProps.get(ImportKeys.IMPORT_DATA_FORMAT));
				String filename = _loadFile.getName();
				_reader.setFileName(filename);
			}
			
			_insCols = (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS);
			
			// PAGEID selects which page of the source the reader returns.
			if (_iProps.get(ImportKeys.PAGEID) != null) {
				_reader.setPage((Integer) _iProps.get(ImportKeys.PAGEID));//sheetName
			}

			Logger.info(getClass(), Messages.getString("ImportGenerator.74")); //$NON-NLS-1$

			int rows = 0;
			_reader.start();
			ImportDataFormat dataFormat = _iGenModel.getDataFormat();
			// Worked example: skip rows 2 with a header reads and drops 3 lines; skip rows 0 with
			// a header drops 1. Format errors on dropped lines are ignored.
			if (dataFormat.getSkipRows()!=0){
				int rowsToSkip;
				if (dataFormat.isHeader()){
					//must skip 1 to go past the headers
					rowsToSkip = dataFormat.getSkipRows()+1;
				}else{
					rowsToSkip = dataFormat.getSkipRows();
				}
				//now skip those
				for (int i = 0; i < rowsToSkip && _reader.hasMoreRows() && !_iGenModel.isCancel(); i++) {
					//skip row if DataFormatException
					try{
						_reader.readline();
					}catch (DataFormatException de){
					}
				}
			}else if (dataFormat.isHeader() ){
				//skip 1 to go past headers
				if (_reader.hasMoreRows()){
					try{
						_reader.readline();
					}catch (DataFormatException de){
					}
				}	
			}
			
			// The loop ends at the end of the data, at the row limit, or once the model is
			// cancelled, including a cancel set below after the dialog.
			while (_reader.hasMoreRows() && (!_isLoadLimit || rows<_loadRowsLimit) && !_iGenModel.isCancel()) {
				try{
					// The counter rises before reading, so a failed or null row still counts
					// toward the limit and the row number handed to handleScriptException is
					// 1-based.
					rows++;
					Object[] vals = _reader.readline();
					if (vals != null) {
							_iGenModel.streamPrintln(getInsertStatement(_iGenModel.getTableName(), _insCols, vals) + "\n");
					}
				}catch (DataFormatException de){
					//handle the bad row inline, writing it out as comments
					badrecs++;
					// The exception's raw column values are used to rebuild the failed statement.
					String[] cols = de.getColumns();
					
					// May block on the confirmation dialog until the user answers.
					handleScriptException(rows, de);

					if (_isRequestCancel) {
						_iGenModel.isCancel(true);
					}
							// The script gets the error message, a label, the raw input line and
							// the statement in comment form; the bad stream gets the same three
							// lines followed by the statement from getInsertStatement.
							_iGenModel.streamPrintln("-- " + de.getMessage());
							_iGenModel.streamPrintln("-- " + ImportResources.getString("DATA_FORMAT_EXCEPTION_LINE"));
							_iGenModel.streamPrintln ("-- " + de.getLine());
							_iGenModel.streamPrintln(getInsertStatementForComment(_iGenModel.getTableName(), _insCols, cols) + "\n");
							outBad("-- " + de.getMessage());
							outBad("-- " + ImportResources.getString("DATA_FORMAT_EXCEPTION_LINE"));
							outBad("-- " + de.getLine());
							outBad(getInsertStatement(_iGenModel.getTableName(), _insCols, cols) + "\n");
				}
			}
		} catch (DataReaderException de) {
			Logger.warn(getClass(), de);
			_iGenModel.setExitCode(ExitCode.EXIT_SEVERE);
			_iGenModel.getExitCode().setMessage(de.getLocalizedMessage());
		} finally {
			// The summary comment appears only when at least one row failed; the reader is closed
			// whether or not reading succeeded.
			if (badrecs > 0) {
				_iGenModel.streamPrintln ("-- " + ImportResources.getString("DATA_FORMAT_EXCEPTION_SUMMARY"));
			}
			_reader.closeFile();
		}
	}

	/**
	 * Outside batch mode, and until the user chooses to ignore all errors, each bad row prompts
	 * for a decision.
	 */
	private void handleScriptException(int rownum,Exception ex) {

		_errors++;

		String errMsgStr = ex.getMessage();
		// Drops the message's last character before it is shown.
		errMsgStr = errMsgStr.substring(0, errMsgStr.length() - 1);
		
		if (!_iGenModel.isBatch() && !_isIgnoreAllErrors){

            try {
                askContinueOnError(errMsgStr + "\n\n" + DataImportArb.getString("TASK_PROGRESS_SCRIPT_CONTINUE"));
            } catch (Throwable exc) {
                Logger.warn(getClass(), exc);
                _isRequestCancel = true;
            }
        }
	}

	
	/**
	 * Shows the dialog on the Swing event thread and waits for the answer; when already on that
	 * thread it runs directly, because SwingUtilities.invokeAndWait cannot be called from the
	 * event thread.
	 */
	private void askContinueOnError(final String errMsg) throws Throwable {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    int ok = MessageDialog.confirmOrCancel(Ide.getMainWindow(), errMsg, ImportResources.getString("TASK_SHORT_NAME"), null);

                    // -1 requests cancel and 1 sets ignore-all; any other result leaves both flags
                    // alone, so processing continues.
                    if (ok == -1)
                        _isRequestCancel = true;
                    else if (ok == 1)
                        _isIgnoreAllErrors = true;
                } catch (Exception ex1) {
                    Logger.warn(getClass(), ex1);
                    _isRequestCancel = true;
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) // will run synchronously
            runnable.run();
        else
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InvocationTargetException ite) {
                // Rethrows the dialog's own failure rather than the wrapper, so the caller logs
                // the real cause.
                throw ite.getCause();
            }
    }
	
	/**
	 * Failures writing to the bad stream are logged and swallowed, so the row loop keeps going.
	 */
	private void outBad(String s){
		try {
			_iGenModel.getStream().printlnBad(s);
		} catch (Exception e) {
			Logger.warn(getClass(), e);
		}		
	}

	/**
	 * Returns the first column whose source name equals columnName, or null when either argument
	 * is null or nothing matches.
	 */
	private Column getColumnFromSourceName(String columnName, Column[] cols) {
		if (columnName == null || cols == null) {
			return null;
		}
		for (int i = 0; i < cols.length; i++) {
			if (cols[i].getSourceColumnName() != null && cols[i].getSourceColumnName().equals(columnName)) {
				return cols[i];
			}
		}
		return null;
	}

}
